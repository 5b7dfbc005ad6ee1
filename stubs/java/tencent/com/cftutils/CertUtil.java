package tencent.com.cftutils;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

/**
 * Stand-in for the crypto helper library's certificate store (not served), one shared instance.
 * The caller's certificates live in the app's files under certs/: each as CN.key, the user's
 * RSA private key (PKCS#8, Base64). getCertId names the first; genUserSig signs with
 * SHA1withRSA, as upper-case hex.
 */
public class CertUtil {

	private static final CertUtil instance = new CertUtil();

	private File path;

	public static CertUtil getInstance() {
		return instance;
	}

	/** Points the store at the caller's certificate folder. */
	public void resetCertPath(Context context, String pid) {
		path = new File(context.getFilesDir(), "certs");
	}

	/** The CN of the certificate held, or null. */
	public String getCertId() {
		String[] names = path == null ? null : path.list((dir, name) -> name.endsWith(".key"));
		if (names == null || names.length == 0) {
			return null;
		}
		Arrays.sort(names);
		return names[0].substring(0, names[0].length() - 4);
	}

	/** Signs data with the certificate's key; null when it isn't held. */
	public String genUserSig(String cn, String data) {
		try {
			byte[] der = Base64.getMimeDecoder().decode(Files.readAllBytes(new File(path, cn + ".key").toPath()));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(key);
			sig.update(data.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : sig.sign()) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
