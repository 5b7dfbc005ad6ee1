/*
 * Cancel listener that ignores which dialog was cancelled and calls handleBack on the cashier it
 * was built with.
 */
package com.alipay.android.app;

import android.content.DialogInterface;

/**
 * Backing out of an ALIXDIALOGEXT dialog is a back on the screen under it.
 */
class ExtCancelListener implements DialogInterface.OnCancelListener
{

    private final Cashier cashier;

    ExtCancelListener(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        cashier.handleBack();
    }
}
