/*
 * Small helpers: private shared preferences, cache keys for urls, and opening a url in another
 * app.
 */
package cn.ralrinor.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 广告 SDK 的杂项工具
 */
public class AdUtils {

	public static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * URL 的缓存键 (MD5 十六进制), 用作内存缓存键和文件名
	 */
	public static String toCacheKey(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x pads the positive BigInteger to 32 hex digits, keeping the leading zeros of
			// the 16-byte digest. If hashing fails, the key falls back to the decimal String
			// hashCode.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	/**
	 * 用浏览器打开 url
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a non-Activity context start the viewer.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
