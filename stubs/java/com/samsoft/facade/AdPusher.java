package com.samsoft.facade;

import android.content.Context;

import com.samsoft.core.common.MyLog;

import java.util.ArrayList;

/**
 * Stand-in for the framework's push-ad service (com.samsoft): keeps the ad nodes it is given and
 * counts the push requests.
 */
public class AdPusher {
	public static ArrayList<AD_NODE_EX> mNodes = new ArrayList<AD_NODE_EX>();
	public static int mPushCount = 0;

	public static void resetConfig(ArrayList<AD_NODE_EX> nodes) {
		mNodes = nodes;
	}

	public static void requestFreshPush(Context context) {
		mPushCount++;
		MyLog.i("AdPusher", "requestFreshPush #" + mPushCount + ", nodes: " + mNodes.size());
	}
}
