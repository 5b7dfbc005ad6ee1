/*
 * Click handler bound to a cashier. Before the payment ends, a click has no cashier effect;
 * afterwards it calls the static finishWithResult with false.
 */
package com.alipay.android.app;

import android.content.DialogInterface;

/**
 * A plain ALIXDIALOG button closes the dialog. Once the payment has ended it reports the result
 * and the cashier finishes.
 */
class DialogButtonListener implements DialogInterface.OnClickListener
{

    private final Cashier cashier;

    DialogButtonListener(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // SubmitClickListener passes true here after storing a reply; this path stores nothing
        // first.
        if(cashier.isPaymentFinished())
            Cashier.finishWithResult(cashier, false);
    }
}
