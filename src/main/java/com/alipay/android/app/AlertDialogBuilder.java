/*
 * Extends the platform AlertDialog.Builder with a chainable shortcut for a neutral OK button taken
 * from the app's string resources.
 */
package com.alipay.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welviro.guess_cy.R;

/**
 * The cashier's dialogs: icon, title, message, up to three buttons, single-choice items.
 */
public class AlertDialogBuilder extends AlertDialog.Builder
{

    public AlertDialogBuilder(Context context)
    {
        super(context);
    }

    /**
     * A lone neutral button labelled OK.
     */
    public AlertDialogBuilder setNeutralListener(DialogInterface.OnClickListener onclicklistener)
    {
        // Returns this so calls can keep chaining like the base builder's setters.
        setNeutralButton(R.string.cashier_btn_ok, onclicklistener);
        return this;
    }
}
