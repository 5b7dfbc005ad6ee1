/*
 * A click passes the cashier, the stored button and its adapter to the static
 * Cashier.showOptionDialog. The clicked view is ignored, so the button given at construction is
 * the one used.
 */
package com.alipay.android.app;

import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

/**
 * The Combox button opens its choice dialog.
 */
class OptionClickListener implements View.OnClickListener
{

    private final Cashier cashier;
    private final Button button;
    private final ListAdapter adapter;

    OptionClickListener(Cashier cashier, Button button, ListAdapter adapter)
    {
        this.cashier = cashier;
        this.button = button;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view)
    {
        Cashier.showOptionDialog(cashier, button, adapter);
    }
}
