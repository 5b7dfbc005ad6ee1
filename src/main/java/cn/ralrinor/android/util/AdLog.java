/*
 * Writes debug lines to the Android log; String.valueOf turns a null message into the text null.
 */
package cn.ralrinor.android.util;

import android.util.Log;

/**
 * 广告 SDK 的日志
 */
public class AdLog {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
