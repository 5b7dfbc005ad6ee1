package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in helper (no library here builds these): the few DER pieces the certificate store
 * stand-in (CertUtil's PKCS#10 request) and the plug-in's server stand-in (the X.509 certificate it
 * issues) write and read.
 */
public final class Der {

	/** AlgorithmIdentifier sha1WithRSAEncryption (1.2.840.113549.1.1.5, NULL). */
	public static final byte[] SHA1_RSA = { 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7,
			0x0d, 0x01, 0x01, 0x05, 0x05, 0x00 };

	/** One element: the tag, the length, the parts in turn. */
	public static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			body.writeBytes(part);
		}
		int n = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (n < 128) {
			out.write(n);
		} else {
			int bytes = n < 256 ? 1 : n < 65536 ? 2 : 3;
			out.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--) {
				out.write(n >> (8 * i));
			}
		}
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}

	/** A distinguished name of one common name (CN). */
	public static byte[] name(String commonName) {
		byte[] cn = { 0x06, 0x03, 0x55, 0x04, 0x03 };
		return der(0x30, der(0x31, der(0x30, cn, der(0x0c, commonName.getBytes(StandardCharsets.UTF_8)))));
	}

	/** A BIT STRING of whole bytes. */
	public static byte[] bits(byte[] bytes) {
		return der(0x03, new byte[] { 0 }, bytes);
	}

	/** The element at off: {its start, where its content starts, where it ends}. */
	public static int[] at(byte[] d, int off) {
		int len = d[off + 1] & 0xff;
		int start = off + 2;
		if (len >= 128) {
			int bytes = len & 0x7f;
			len = 0;
			for (int i = 0; i < bytes; i++) {
				len = (len << 8) | (d[start++] & 0xff);
			}
		}
		return new int[] { off, start, start + len };
	}
}
