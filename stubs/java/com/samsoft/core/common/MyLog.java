package com.samsoft.core.common;

import android.util.Log;

/** Stand-in for the framework's logger (com.samsoft): android.util.Log while printing is on. */
public class MyLog {
	private static boolean sPrint = true;

	public static void setPrintLog(boolean print) {
		sPrint = print;
	}

	public static void i(String tag, String msg) {
		if (sPrint) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (sPrint) {
			Log.d(tag, msg);
		}
	}
}
