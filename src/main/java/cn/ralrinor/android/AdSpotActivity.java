/*
 * Builds the ad screen in code from the ad in InterstitialLoader.currentAd and the starting
 * intent's extras, and finishes at once when no ad is set. onCreate picks one of two layouts from
 * the intent action; both take their content from createContent and lay a close button over the
 * top-right corner. createContent prefers the picture bitmap, then the downloaded gif decoded as a
 * still bitmap, then the image bitmap. Only when all three are missing does it take the shared
 * InterstitialLoader.webView.
 */
package cn.ralrinor.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.ralrinor.android.interstitial.InterstitialLoader;
import cn.ralrinor.android.model.AdInfo;
import cn.ralrinor.android.util.AdUtils;

/**
 * 显示 InterstitialLoader.currentAd。INTERSTITIAL_AD: 居中的 width x height 广告框, 带 borderType
 * 边框, 图片为 iWidth x iHeight; SHOWAD: 全屏。内容为广告的图片 (picture, gif, image), 没有图片时为
 * InterstitialLoader.webView。点图片打开广告的 url; 右上角按钮 (resId 为其图片, 0 时为文字) 关闭。
 */
public class AdSpotActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final AdInfo ad = InterstitialLoader.currentAd;
		if (ad == null) {
			finish();
			return;
		}
		Bundle extras = getIntent().getExtras();
		// The boxed layout needs both the action and the extras, since every size and the border
		// come from extras; any other start falls back to full screen.
		boolean spot = "INTERSTITIAL_AD".equals(getIntent().getAction()) && extras != null;
		int fill = ViewGroup.LayoutParams.MATCH_PARENT, wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		FrameLayout frame = new FrameLayout(this);
		if (spot) {
			// The extra must hold a BorderType name. LINE and ROUND both get a 4-pixel gray stroke
			// with 4-pixel padding so the content doesn't cover it, and ROUND adds a 16-pixel
			// corner radius.
			BorderType type = BorderType.valueOf(extras.getString("borderType"));
			GradientDrawable border = new GradientDrawable();
			border.setColor(Color.WHITE);
			if (type != BorderType.NONE) {
				border.setStroke(4, Color.GRAY);
				frame.setPadding(4, 4, 4, 4);
			}
			if (type == BorderType.ROUND) {
				border.setCornerRadius(16);
			}
			frame.setBackgroundDrawable(border);
			// The content is centred at iWidth x iHeight inside the box, so the white background
			// shows around it when the box is larger.
			frame.addView(createContent(ad), new FrameLayout.LayoutParams(extras.getInt("iWidth"),
					extras.getInt("iHeight"), Gravity.CENTER));
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			frame.setBackgroundColor(Color.BLACK);
			frame.addView(createContent(ad), new FrameLayout.LayoutParams(fill, fill));
		}
		Button close = new Button(this);
		// Full screen always gets the text button, because resId is read only in the boxed layout;
		// 0 there also means text.
		int resId = spot ? extras.getInt("resId") : 0;
		if (resId != 0) {
			close.setBackgroundResource(resId);
		} else {
			close.setText("关闭");
		}
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Added after the content so it draws on top of it.
		frame.addView(close, new FrameLayout.LayoutParams(wrap, wrap, Gravity.TOP | Gravity.RIGHT));
		if (spot) {
			// The width x height box is centred in an outer frame that fills the window.
			FrameLayout root = new FrameLayout(this);
			root.addView(frame, new FrameLayout.LayoutParams(extras.getInt("width"), extras.getInt("height"),
					Gravity.CENTER));
			setContentView(root);
		} else {
			setContentView(frame);
		}
	}

	/**
	 * 广告的图片 (背景为 background), 没有图片时为已建好的网页
	 */
	private View createContent(final AdInfo ad) {
		Bitmap bitmap = ad.getBitmap("p_bm");
		if (bitmap == null && ad.getGifFile(this) != null) {
			bitmap = BitmapFactory.decodeFile(ad.getGifFile(this).getPath());
		}
		if (bitmap == null) {
			bitmap = ad.getBitmap("i_bm");
		}
		if (bitmap == null && InterstitialLoader.webView != null) {
			View web = InterstitialLoader.webView;
			// A view can have only one parent, so the shared web view is detached from an earlier
			// screen before it is returned.
			if (web.getParent() != null) {
				((ViewGroup) web.getParent()).removeView(web);
			}
			return web;
		}
		// With no bitmap and no web view, the image stays empty but still opens the url on click.
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(bitmap);
		if (ad.getBitmap("bg_bm") != null) {
			image.setBackgroundDrawable(new BitmapDrawable(getResources(), ad.getBitmap("bg_bm")));
		}
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks do nothing when the ad has no url.
				if (!TextUtils.isEmpty(ad.getUrl())) {
					AdUtils.openUrl(AdSpotActivity.this, ad.getUrl());
				}
			}
		});
		return image;
	}
}
