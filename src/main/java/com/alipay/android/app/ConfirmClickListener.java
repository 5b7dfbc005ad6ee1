/*
 * Hands a click to Cashier.submitFromView together with the view that was clicked.
 */
package com.alipay.android.app;

import android.view.View;

/**
 * The confirm bar's button submits the screen.
 */
class ConfirmClickListener implements View.OnClickListener
{

    private final Cashier cashier;

    ConfirmClickListener(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void onClick(View view)
    {
        Cashier.submitFromView(cashier, view);
    }
}
