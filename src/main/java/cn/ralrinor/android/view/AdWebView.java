/*
 * Sets up a WebView with JavaScript enabled and starts loading the page during construction.
 * Progress from the chrome client drives the given bar and hides it at 100. The view client sends
 * every link navigation to AdUtils.openUrl instead of loading it in this view.
 */
package cn.ralrinor.android.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.ralrinor.android.model.AdInfo;
import cn.ralrinor.android.util.AdUtils;

/**
 * 显示网页广告 (或 zip 广告解压出的 html) 的 WebView。加载进度显示在 progressBar 上, 加载完即隐藏;
 * 页面里点开的链接用浏览器打开。
 */
public class AdWebView extends WebView {

	/**
	 * @param ad 页面所属的广告
	 * @param type 广告类型, 同 AdManager.requestAd
	 */
	public AdWebView(Context context, final ProgressBar progressBar, String url, AdInfo ad, int type) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				AdUtils.openUrl(getContext(), link);
				// Returning true tells the WebView the navigation is handled, so the current page
				// stays.
				return true;
			}
		});
		loadUrl(url);
	}
}
