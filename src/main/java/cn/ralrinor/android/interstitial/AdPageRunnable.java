/*
 * Builds the ad's web view with a new horizontal progress bar, storing the bar on the loader and
 * the view in the static InterstitialLoader.webView; an empty URL or any exception leaves webView
 * unchanged.
 */
package cn.ralrinor.android.interstitial;

import android.text.TextUtils;
import android.widget.ProgressBar;

import cn.ralrinor.android.model.AdInfo;
import cn.ralrinor.android.view.AdWebView;

class AdPageRunnable
  implements Runnable
{
  final InterstitialLoader owner;
  private final AdInfo ad;
  
  AdPageRunnable(InterstitialLoader loader, AdInfo paramAdInfo)
  {
    owner = loader;
    ad = paramAdInfo;
  }
  
  public void run()
  {
    try
    {
    	owner.progressBar = new ProgressBar(owner.context, null, android.R.attr.progressBarStyleHorizontal);
      if (!TextUtils.isEmpty(ad.getUrl()))
      {
    	  if (ad.getUrl().endsWith(".zip")) {
    		 String[] filePath=owner.findHtmlFiles(ad.getUrl());
    		 InterstitialLoader.webView = new AdWebView(owner.context, owner.progressBar, "file://"+filePath[0], ad,
                     2);
    	  }else
    		  InterstitialLoader.webView = new AdWebView(owner.context, owner.progressBar, ad.getUrl(), ad,
                        2);
      }
    }
    catch (Exception localException)
    {
    }
  }
}
