package tencent.com.cftutils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Stand-in for the crypto helper library's Base64 encoder (not served): the JDK's, over UTF-8. */
public class Base64EncUtil {

	public String base64Encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
