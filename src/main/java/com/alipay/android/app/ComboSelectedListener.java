/*
 * Records a choice from a list dialog on the button it was made for. The index is stored as the
 * tag under R.id.combo_index and the adapter item becomes the text; then the dialog closes.
 */
package com.alipay.android.app;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListAdapter;

import com.welviro.guess_cy.R;

/**
 * A choice in the Combox dialog becomes the button's chosen index and its text.
 */
class ComboSelectedListener implements DialogInterface.OnClickListener
{

    private final ListAdapter adapter;
    private final Button button;

    ComboSelectedListener(Cashier cashier, ListAdapter adapter, Button button)
    {
        this.adapter = adapter;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        button.setTag(R.id.combo_index, which);
        // The adapter's items must be CharSequence, or this cast fails.
        button.setText((CharSequence)adapter.getItem(which));
        dialoginterface.dismiss();
    }
}
