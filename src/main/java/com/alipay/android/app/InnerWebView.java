/*
 * Creates a WebView with JavaScript on and starts its load. It then registers the view with
 * ResourceCleaner, so release destroys it later.
 */
package com.alipay.android.app;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * An InnerWeb cell: the page at url, loaded with GET or, for method "POST", with postData as
 * the body. Its WebView is released with the cashier's resources.
 */
public class InnerWebView
{

    public final WebView view;

    public InnerWebView(Cashier cashier, String url, String method, String postData)
    {
        view = new WebView(cashier);
        view.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link navigation load inside this view instead of going to
        // another app.
        view.setWebViewClient(new WebViewClient());
        if("POST".equalsIgnoreCase(method))
            view.postUrl(url, postData == null ? new byte[0] : postData.getBytes());
        else
            view.loadUrl(url);
        ResourceCleaner.getInstance(cashier).add(view);
    }
}
