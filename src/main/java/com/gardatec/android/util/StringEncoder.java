/*
 * Turns spaces into + and reserved characters into %XX, so a&b becomes a%26b. UTF-8 is always
 * available on Java, so the fallback is not reached in practice.
 */
package com.gardatec.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 签名原文的编码：按 UTF-8 做 URL 编码
 */
public final class StringEncoder {

	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

}
