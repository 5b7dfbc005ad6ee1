/*
 * Keeps WinsCredit credit as a singleton that, when first built, moves any earned credit into the
 * game bonus and zeroes it. Showing the wall runs getCreditList on the UI thread.
 */
package com.welviro.open.offer;

import android.app.Activity;

import com.welviro.template.DZTemplate;
import com.doumob.wall.WinsCredit;
import com.samsoft.facade.CMainApp;

public class CDoumobOffer {
	private static CDoumobOffer mInstance = null;
	
	private final String mAppKey = "YOUR_DOUMOB_APP_KEY";
	private WinsCredit mCredit = null;
	
	
	public static CDoumobOffer getInstance() {
		if (mInstance == null) {
			mInstance = new CDoumobOffer();
		}
		return mInstance;
	}
	
	private CDoumobOffer() {
		Activity act = (Activity) CMainApp.getCurActivity();
		// With no activity, mCredit stays null for good, because the singleton is never rebuilt,
		// and showOfferWall then always returns early.
		if( act == null )
			return;
		
		mCredit = new WinsCredit(act, mAppKey);
		
		// 获取虚拟货币（金币或者钻石）
		mCredit.setWall( "金币" );
		mCredit.setMultiple( 1 );		// WinsCredit.addCredit()获取 Credit 时可以设置的倍数
		int credit = mCredit.getTotalCredit();
		
		// 更新GameData，并清空
		if( credit > 0 )
		{
			mCredit.minusCredit(credit); 
			DZTemplate.updateShareBonus( 0, credit );
		}
	}
	
	public void showOfferWall() {
		if( mCredit == null )
			return;
		Activity act = (Activity) CMainApp.getCurActivity();
		if( act == null )
			return;
		act.runOnUiThread( new Runnable() {
			public void run() {
				mCredit.getCreditList();
			}
		});
	}
}
