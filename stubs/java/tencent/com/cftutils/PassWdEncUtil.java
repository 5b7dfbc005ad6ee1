package tencent.com.cftutils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Stand-in for the crypto helper library's password encryption (not served): the password is DES
 * encrypted (JDK) under the time stamp as text key, as upper-case hex. The time stamp is the one
 * set, or the current time in seconds.
 */
public class PassWdEncUtil {

	private String timeStamp;

	private String encryptPasswd;

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void encryptPasswd(String passwd) {
		if (timeStamp == null) {
			timeStamp = Long.toString(System.currentTimeMillis() / 1000);
		}
		try {
			Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
			des.init(Cipher.ENCRYPT_MODE, DesDecUtil.key(timeStamp));
			StringBuilder hex = new StringBuilder();
			for (byte b : des.doFinal(passwd.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			encryptPasswd = hex.toString();
		} catch (Exception e) {
			encryptPasswd = null;
		}
	}

	public String getEncryptPasswd() {
		return encryptPasswd;
	}
}
