/*
 * Builds, configures and shows a LoadingDialog in one call; the caller keeps the returned dialog
 * so it can dismiss it later.
 */
package com.alipay.android.app;

import android.content.Context;

import com.welviro.guess_cy.R;

public class LoadingDialogFactory
{

    /**
     * Shows a loading dialog with the "processing" text, not cancelable, and returns it.
     */
    public static LoadingDialog show(Context context)
    {
        LoadingDialog loadingdialog = new LoadingDialog(context);
        loadingdialog.setMessage(context.getString(R.string.cashier_processing));
        loadingdialog.setIndeterminate(true);
        // Because it is not cancelable, the back key cannot close it; it closes only through a
        // dismiss call.
        loadingdialog.setCancelable(false);
        loadingdialog.show();
        return loadingdialog;
    }
}
