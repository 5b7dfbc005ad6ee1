/*
 * Reports a fixed SDK version string; the context argument is not read.
 */
package cn.ralrinor.android.util;

import android.content.Context;

/**
 * 广告 SDK 自身的信息
 */
public class SdkUtils {

	private static final String SDK_VERSION = "1.0";

	/**
	 * 本 SDK 的版本, 随更新检查发给广告服务器
	 */
	public static String getSdkVersion(Context context) {
		return SDK_VERSION;
	}
}
