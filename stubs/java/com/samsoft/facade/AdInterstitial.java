package com.samsoft.facade;

import com.samsoft.core.common.MyLog;

import java.util.ArrayList;

/**
 * Stand-in for the framework's interstitial-ad service (com.samsoft): keeps the ad nodes it is
 * given and records each show ("" for showAd()).
 */
public class AdInterstitial {
	private static AdInterstitial mInstance = null;
	public static ArrayList<AD_NODE_EX> mNodes = new ArrayList<AD_NODE_EX>();
	public final ArrayList<String> mShows = new ArrayList<String>();

	public static AdInterstitial sharedInstance() {
		if (mInstance == null) {
			mInstance = new AdInterstitial();
		}
		return mInstance;
	}

	public static void resetConfig(ArrayList<AD_NODE_EX> nodes) {
		mNodes = nodes;
	}

	public void showAd() {
		showAd("");
	}

	public void showAd(String spot) {
		mShows.add(spot);
		MyLog.i("AdInterstitial", "showAd(" + spot + "), nodes: " + mNodes.size());
	}
}
