/*
 * Dialog button listener that passes its Cashier to Cashier.cancelPayment, whichever button index
 * it receives.
 */
package com.alipay.android.app;

import android.content.DialogInterface;

/**
 * Confirming the leave question cancels the payment.
 */
class BackConfirmListener implements DialogInterface.OnClickListener
{

    private final Cashier cashier;

    BackConfirmListener(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        Cashier.cancelPayment(cashier);
    }
}
