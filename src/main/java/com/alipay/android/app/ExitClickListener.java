/*
 * Click handler that hands its cashier to the static Cashier.cancelPayment; the dialog and the
 * button index are ignored.
 */
package com.alipay.android.app;

import android.content.DialogInterface;

/**
 * A dialog button with action "exit": cancels the payment.
 */
class ExitClickListener implements DialogInterface.OnClickListener
{

    private final Cashier cashier;

    ExitClickListener(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        Cashier.cancelPayment(cashier);
    }
}
