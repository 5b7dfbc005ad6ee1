/*
 * Lazily created singleton around the WeChat open SDK. regToWx must run first: it takes the
 * application context of CMainApp's current activity, creates the API object and registers the app
 * id. Until then sendScreenToWXActivity returns false. Sharing wraps the file path in an image
 * message with a thumbnail and sends it to the timeline scene.
 */
package com.welviro.open.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.samsoft.facade.CMainApp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 微信分享: registers the app with WeChat and shares a screenshot to the timeline.
 */
public class WXManager {
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final int THUMB_SIZE = 120;
	
	private static WXManager mInstance = null;
	private Context mContext = null;
	private IWXAPI mApi = null;
	
	public static WXManager sharedInstance() {
		if (mInstance == null) {
			mInstance = new WXManager();
		}
		return mInstance;
	}
	
	/**
	 * Registers with WeChat through the current activity's application.
	 */
	public void regToWx() {
		mContext = CMainApp.getCurActivity().getApplicationContext();
		mApi = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
		mApi.registerApp(APP_ID);
	}
	
	/**
	 * Shares the image at fullPath, with a thumbnail, to the WeChat timeline. Returns false, with a
	 * toast when WeChat is missing, if nothing was sent.
	 */
	public boolean sendScreenToWXActivity(String fullPath) {
		// A null path, a missing file or a directory ends here, without a toast.
		if (mApi == null || fullPath == null || !new File(fullPath).isFile()) {
			return false;
		}
		if (!mApi.isWXAppInstalled()) {
			Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT).show();
			return false;
		}
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(fullPath);
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		// The thumbnail is scaled to 120x120 whatever the aspect ratio, so a 720x1280 screenshot
		// is squeezed. If decoding fails, the message is sent without a thumbnail.
		Bitmap bmp = BitmapFactory.decodeFile(fullPath);
		if (bmp != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A millisecond-based tag keeps successive requests distinct.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		return mApi.sendReq(req);
	}
}
