/*
 * A cancel listener with an empty body: cancelling triggers no cashier call and reports no result.
 */
package com.alipay.android.app;

import android.content.DialogInterface;

/**
 * Cancelling the dialog only closes it.
 */
class EmptyCancelListener implements DialogInterface.OnCancelListener
{

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
    }
}
