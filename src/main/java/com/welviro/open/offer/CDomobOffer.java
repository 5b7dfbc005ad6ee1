/*
 * Wraps the Domob offer wall in a singleton that registers itself as the wall, point-check and
 * consume listener. Closing the wall starts a chain: it checks points, consumes the whole positive
 * balance, and on a successful consume adds that amount to the game bonus through
 * DZTemplate.updateShareBonus. A failure while loading the wall is shown as a toast, and check or
 * consume failures are ignored.
 */
package com.welviro.open.offer;

import android.app.Activity;
import android.widget.Toast;

import cn.domob.offer.wall.data.DomobOfferWallErrorInfo;
import cn.domob.offer.wall.data.DomobOfferWallManager;

import com.welviro.template.DZTemplate;
import com.samsoft.facade.CMainApp;

public class CDomobOffer implements DomobOfferWallManager.AddWallListener, DomobOfferWallManager.ConsumeListener,
		DomobOfferWallManager.CheckPointsListener {
	
	private static CDomobOffer mInstance = null;
	private DomobOfferWallManager mDomobOfferWallManager = null;

	private final String PublisherID = "YOUR_DOMOB_PUBLISHER_ID";
	
	/**
	 * Needs a current activity, since the manager is bound to it. Listeners are set before any
	 * load so every callback reaches this instance.
	 */
	private CDomobOffer() {
		Activity act = (Activity) CMainApp.getCurActivity();
		
		mDomobOfferWallManager = new DomobOfferWallManager(act, PublisherID);
		mDomobOfferWallManager.setCheckPointsListener(this);
		mDomobOfferWallManager.setConsumeListener(this);
		mDomobOfferWallManager.setAddWallListener(this);
	}
	
	/**
	 * The first call fixes which activity the manager uses for the rest of the process.
	 */
	public static CDomobOffer getInstance() {
		if (mInstance == null) {
			mInstance = new CDomobOffer();
		}
		return mInstance;
	}
	
	public void showOfferWall() {
		mDomobOfferWallManager.loadOfferWall();			
	}
	
	/**
	 * 显示提示信息
	 * @param content
	 */
	public void showToast(final String content){
		final Activity act = (Activity) CMainApp.getCurActivity();
		// Posts to the UI thread so a toast can be shown from listener callbacks too.
		act.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(act, content, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onAddWallClose() {
		// Starts the check, consume and bonus chain after each wall close.
		mDomobOfferWallManager.checkPoints(); // 查询积分
	}
	
	@Override
	public void onAddWallFailed(DomobOfferWallErrorInfo errorInfo) {
		showToast(errorInfo.toString());
	}
	
	@Override
	public void onAddWallSucess() {
	}
	
	@Override
	public void onCheckPointsSucess(int points, int lastDayPoints) {
		// A zero balance skips consuming; for example, 30 points leads to consumePoints(30).
		if( points > 0 )
			mDomobOfferWallManager.consumePoints(points); // 查询成功，进行积分消耗
	}
	
	@Override
	public void onConsumeSucess(int points, int consumedSum, DomobOfferWallManager.ConsumeStatus cs) {
		// Only SUCCEED credits the bonus; any other status leaves it unchanged.
		if( cs == DomobOfferWallManager.ConsumeStatus.SUCCEED) {
			DZTemplate.updateShareBonus( 0, points );
		}
	}

	@Override
	public void onConsumeFailed(DomobOfferWallErrorInfo errorInfo) {
	}

	@Override
	public void onCheckPointsFailed(DomobOfferWallErrorInfo errorInfo) {
	}
}
