package com.doumob.wall;

import android.app.Activity;

/**
 * Stand-in for an offer wall (an ad service, not served): a credit balance that a test may set
 * (mCredit); getCreditList opens the wall, which has no screen here and only counts the opens.
 */
public class WinsCredit {
	public static int mCredit = 0;
	public static int mOpened = 0;

	public WinsCredit(Activity act, String appKey) {
	}

	/** The name of the wall's currency. */
	public void setWall(String currency) {
	}

	/** The factor the wall applies to credit it adds. */
	public void setMultiple(int multiple) {
	}

	public int getTotalCredit() {
		return mCredit;
	}

	public void minusCredit(int credit) {
		mCredit -= credit;
	}

	public void getCreditList() {
		mOpened++;
	}
}
