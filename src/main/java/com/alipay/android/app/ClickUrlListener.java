/*
 * Starts an ACTION_VIEW intent for its fixed url from the Cashier activity. Since that context is
 * an activity, no NEW_TASK flag is set.
 */
package com.alipay.android.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * An Img cell with a clickUrl opens it in a browser.
 */
class ClickUrlListener implements View.OnClickListener
{

    private final Cashier cashier;
    private final String url;

    ClickUrlListener(Cashier cashier, String url)
    {
        this.cashier = cashier;
        this.url = url;
    }

    @Override
    public void onClick(View view)
    {
        cashier.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
