package tencent.com.cftutils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the crypto helper library's DES decryption (not served): DES/ECB/PKCS5 with the JDK.
 * Cipher text is upper-case hex. A numeric key (the session's trans_seq, 0 before login) is used
 * as its decimal digits; every text key as its first 8 UTF-8 bytes, right-padded with '0'. A wrong
 * key gives other text, not null, so a caller can try another key (as the plug-in does with key 0).
 */
public class DesDecUtil {

	private String decRes;

	/** Decrypts data with the numeric key; the text, or null when it can't be decrypted, goes to getDecRes(). */
	public void decryptDes(int key, String data) {
		decRes = decDesWithStringKey(String.valueOf(key), data);
	}

	public String getDecRes() {
		return decRes;
	}

	/** Decrypts hex data with a text key; null when it is not whole DES blocks of hex. */
	public String decDesWithStringKey(String key, String data) {
		try {
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.DECRYPT_MODE, key(key));
			byte[] plain = des.doFinal(hex(data));
			// the PKCS#5 padding is taken off where the last byte can be one
			int pad = plain.length == 0 ? 0 : plain[plain.length - 1];
			return new String(plain, 0, plain.length - (pad >= 1 && pad <= 8 ? pad : 0), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** The DES key of a text key. */
	public static SecretKeySpec key(String key) {
		byte[] k = "00000000".getBytes(StandardCharsets.UTF_8);
		byte[] b = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, k, 0, Math.min(8, b.length));
		return new SecretKeySpec(k, "DES");
	}

	static byte[] hex(String s) {
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}
}
