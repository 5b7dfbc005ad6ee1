package com.alipay.android.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown while a reply is on its way to the server.
 */
public class LoadingDialog extends ProgressDialog
{

    public LoadingDialog(Context context)
    {
        super(context);
    }
}
