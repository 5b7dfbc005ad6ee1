/*
 * Shows a dialog that the user cannot cancel, holding a WebView that loads one of several entry
 * pages and sets the title bar to match. The page is chosen by a code given to setEntrance, or the
 * caller passes a title and URL to setEntranceCustom. Construction inflates the layout, reads the
 * titles from resources and wires up the views, so a page can be loaded as soon as the dialog
 * exists. The inner WebViewClient keeps navigation inside the view, hands some links to other
 * apps, and shows a progress dialog from page start to page finish. The back key and the back
 * button step back through WebView history and dismiss the dialog only when no history is left,
 * while a static flag records whether any instance is showing.
 */
package com.welviro.social;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.welviro.guess_cy.R;
import com.samsoft.core.common.MyLog;
import com.samsoft.facade.CMainApp;

public class DZGameCenterDlg extends Dialog implements View.OnClickListener {
	private static final String TAG = "DZGameCenterDlg";
	
	/**
	 * Entry codes for setEntrance; only the first three select a page there.
	 */
	public static final int ENTRY_LEADERBOARD = 1000;
	public static final int ENTRY_ITEM_TIPS = 1001;
	public static final int ENTRY_MORE = 1002;
	public static final int ENTRY_CUSTOM = 1003;
	

	private Button mBtnBack = null;
	private Button mBtnClose = null;
	private WebView mWvEntry = null;
	private TextView mTvTitle = null;
	
	private ProgressDialog mDlgProgress = null;
	
	private String URL_ENTRY_LEADERBOARD = "http://social.example:8090/web/leaderboard.html";
	private String TITLE_ENTRY_LEADERBOARD = "";
	
	private String URL_ENTRY_ITEM_TIPS = "file:///android_asset/item_tips.htm";
	private String TITLE_ENTRY_ITEM_TIPS = "";
	
	private String URL_ENTRY_MORE = "http://m.example/index_en.htm";
	private String TITLE_ENTRY_MORE = "";
	
	private String URL_ENTRY_CUSTOM = "";
	private String TITLE_ENTRY_CUSTOM = "";
	
	/**
	 * Static, so every instance shares it: isDialogShowing reports the last show or dismiss on any
	 * instance, not on a given dialog.
	 */
	private static boolean mShowing = false;
	
	public DZGameCenterDlg(Context context) {
		super(context);
		initDialog();
	}
	
	public DZGameCenterDlg(Context context, int theme) {
		super(context, theme);
		initDialog();
	}
	
	protected DZGameCenterDlg(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog();
	}
	
	private void initDialog() {		
		// The layout must be set first, because resetLayout finds the WebView, the buttons and the
		// title by id inside it.
		setContentView(R.layout.dz_game_center);
		
		// These replace the empty field initialisers before any load method can put a title in the
		// title bar.
		TITLE_ENTRY_LEADERBOARD = getContext().getString(R.string.title_forum);
		TITLE_ENTRY_ITEM_TIPS = getContext().getString(R.string.title_tips);
		TITLE_ENTRY_MORE = getContext().getString(R.string.title_more);
		
		resetLayout();
		
		// With this off, the dialog closes only through dismiss, which the buttons, the back key
		// handling and a load error call.
		setCancelable(false);
	
		// Every dismissal, whatever its cause, also closes the progress dialog.
		setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideProgressDlg();
			}
		});		
	}
	
	class DZGameCenterWebViewClient extends WebViewClient {
		
		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// A substring test on the whole URL, so a query such as ?f=a.txt also matches;
			// matching links go to another app through an ACTION_VIEW intent, and all other links
			// load in this same WebView.
			if (url.contains(".apk") || url.contains(".zip") ||
				url.contains(".txt") || url.contains("market://")) {
				final Uri uri = Uri.parse(url);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no app on the device opens this link; the page stays as it is
				}
			} else {
				view.loadUrl(url);
			}
			
			// Returning true in both branches means the WebView never loads a URL on its own;
			// every navigation passes through this method.
			return true;
		}
		
		
		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A back key press goes back one page if there is history and otherwise dismisses, and
			// the dismiss listener then hides the progress dialog.
			DZGameCenterDlg.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);	// 取消loading对话框
			DZSocialCommon.showToast(R.string.msg_error_network);
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}


		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgressDlg();
			super.onPageFinished(view, url);
		}


		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each page start shows the shared progress dialog and each page finish hides it.
			showProgressDlg();
			super.onPageStarted(view, url, favicon);
		}
		
		
	}

	private void resetLayout() {
		
		mWvEntry = (WebView) findViewById(R.id.wv_entry);
		WebSettings websets = mWvEntry.getSettings();
		websets.setJavaScriptEnabled(true);   
		websets.setPluginsEnabled(true);
		websets.setAppCacheEnabled(true);
        mWvEntry.setSoundEffectsEnabled(true);
        mWvEntry.setScrollContainer(false);
        // Without this client the WebView would hand links to another app; with it, links and the
        // progress dialog are handled by the inner class.
        mWvEntry.setWebViewClient(new DZGameCenterWebViewClient());
        
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        
        mBtnClose = (Button) findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(this);
        
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        
        // Created once here and reused on every page start.
        mDlgProgress = new ProgressDialog(getContext());
	}
	
	/**
	 * Any other value, ENTRY_CUSTOM included, loads nothing and leaves the title unchanged; custom
	 * pages come from setEntranceCustom.
	 */
	public void setEntrance(int entry) {
		switch (entry) {
		case ENTRY_LEADERBOARD:
			tryLoadLeaderboard();
			break;
		case ENTRY_ITEM_TIPS:
			tryLoadItemTips();
			break;
		case ENTRY_MORE:
			tryLoadItemMore();
			break;
		default:
			break;
		
		}
	}
	
	/**
	 * 设置并加载自定义的入口页面
	 */
	public void setEntranceCustom(String title, String url) {
		// Both values are kept in fields, so a later call replaces them before loading.
		TITLE_ENTRY_CUSTOM = title;
		URL_ENTRY_CUSTOM = url;
		
		tryLoadCustom();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Follows the same rule as the back key: step back in WebView history while possible,
		// otherwise dismiss; the close button always dismisses.
		if (v.equals(mBtnBack)) {
			if (null != mWvEntry) {
				if (mWvEntry.canGoBack()) {
					mWvEntry.goBack();
				} else {
					dismiss();
				}
			}
		} else if (v.equals(mBtnClose)) {
			dismiss();
		}
	}

	

	
	
	private void tryLoadLeaderboard() {
		final String gameId = "206";
		final String userId = CSocial.getInstance().getUserId();
		final String url = URL_ENTRY_LEADERBOARD + 
			"?gameid=" + gameId +
			"&email=" + Uri.encode(userId) +
			"&i=" + CMainApp.getIMEI() +
			"&ts=" + System.currentTimeMillis();
		
		MyLog.i(TAG, "tryLoadLeaderboard, url = " + URL_ENTRY_LEADERBOARD);
		
		mWvEntry.loadUrl(url);
		mTvTitle.setText(TITLE_ENTRY_LEADERBOARD);
	}
	
	private void tryLoadItemTips() {
		mWvEntry.loadUrl(URL_ENTRY_ITEM_TIPS);
		mTvTitle.setText(TITLE_ENTRY_ITEM_TIPS);
	}
	
	private void tryLoadItemMore() {
		mWvEntry.loadUrl(URL_ENTRY_MORE);
		mTvTitle.setText(TITLE_ENTRY_MORE);
	}
	
	private void tryLoadCustom() {
		mWvEntry.loadUrl(URL_ENTRY_CUSTOM);
		mTvTitle.setText(TITLE_ENTRY_CUSTOM);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in both branches by returning true; every other key goes to the
		// default Dialog handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			if (null != mWvEntry && mWvEntry.canGoBack()) {
				mWvEntry.goBack();
			} else {
				dismiss();
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void showProgressDlg() {
		if (null != mDlgProgress) {
			mDlgProgress.show();
			// The message and the wrap-content size are set after show(), on the window that is
			// already shown.
			mDlgProgress.setMessage(getContext().getString(R.string.msg_loading));
			mDlgProgress.getWindow().setLayout(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	private void hideProgressDlg() {
		if (null != mDlgProgress) {
			mDlgProgress.dismiss();
		}
	}
	
	public static boolean isDialogShowing() {
		return mShowing;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#dismiss()
	 */
	@Override
	public void dismiss() {
		// Both overrides change the flag before the framework call; this one also triggers the
		// dismiss listener set in initDialog.
		mShowing = false;
		super.dismiss();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show() {
		mShowing = true;
		super.show();
	}

}
