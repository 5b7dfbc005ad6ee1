/*
 * Click handler that calls signalWaiter and then finish on its cashier, storing no reply value
 * first, unlike SubmitClickListener.reply.
 */
package com.alipay.android.app;

import android.content.DialogInterface;

/**
 * The error dialog's button: wakes a waiting service, which finds no reply, and closes.
 */
class NeutralClickListener implements DialogInterface.OnClickListener
{

    private final Cashier cashier;

    NeutralClickListener(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        cashier.signalWaiter();
        cashier.finish();
    }
}
