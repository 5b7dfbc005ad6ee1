package tencent.com.cftutils;

/**
 * Stand-in for the crypto helper library's BCD encoder (not served): packs a digit string two
 * digits a byte (an odd count gets a leading 0) and writes the bytes as upper-case hex.
 */
public class BCDEncUtil {

	public String BcdEncode(String digits) {
		String d = digits.length() % 2 == 1 ? "0" + digits : digits;
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < d.length(); i += 2) {
			int b = (Character.digit(d.charAt(i), 10) << 4) | Character.digit(d.charAt(i + 1), 10);
			out.append(String.format("%02X", b));
		}
		return out.toString();
	}
}
