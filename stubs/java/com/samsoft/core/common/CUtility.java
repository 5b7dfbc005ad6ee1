package com.samsoft.core.common;

import android.os.Environment;

import java.nio.charset.Charset;

/** Stand-in for the framework's helpers (com.samsoft, served by no registry), from their callers. */
public class CUtility {
	/** The remote-config protocol's text encoding: hex digits of the text's GBK bytes. */
	public static String fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, Charset.forName("GBK"));
	}

	/** The external storage's root with a trailing '/', or null when it is not mounted. */
	public static String getExternalStoragePath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
}
