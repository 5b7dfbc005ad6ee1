/*
 * Process-wide singleton list of WebViews. InnerWebView adds each new view, and release destroys
 * them all and empties the list.
 */
package com.alipay.android.app;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * Holds the web views the cashier's screens opened, and destroys them when it finishes.
 */
public class ResourceCleaner
{

    private static ResourceCleaner instance;
    private final ArrayList webViews = new ArrayList();

    /**
     * The context argument is unused. All callers share one instance, created lazily under the
     * class lock.
     */
    public static synchronized ResourceCleaner getInstance(Context context)
    {
        if(instance == null)
            instance = new ResourceCleaner();
        return instance;
    }

    synchronized void add(WebView webview)
    {
        webViews.add(webview);
    }

    public synchronized void release()
    {
        // Clearing after destroying means a second release does not destroy the same views again.
        for(int i = 0; i < webViews.size(); i++)
            ((WebView)webViews.get(i)).destroy();
        webViews.clear();
    }
}
