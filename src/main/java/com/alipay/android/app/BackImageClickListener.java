/*
 * Forwards a click to the Cashier's handleBack; the clicked view is ignored.
 */
package com.alipay.android.app;

import android.view.View;

/**
 * The title bar's back image: the same as the back key.
 */
class BackImageClickListener implements View.OnClickListener
{

    private final Cashier cashier;

    BackImageClickListener(Cashier cashier)
    {
        this.cashier = cashier;
    }

    @Override
    public void onClick(View view)
    {
        cashier.handleBack();
    }
}
