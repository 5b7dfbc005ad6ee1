package tencent.com.cftutils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Stand-in for the crypto helper library's certificate store (not served), one shared instance.
 * The caller's certificates live in the app's files under certs/: each as CN.key, the user's
 * RSA private key (PKCS#8, Base64). getCertId names the first; genUserSig signs with
 * SHA1withRSA, as upper-case hex. getCertApplyCSR makes a new key (kept as certs/apply.pk8) and its
 * PKCS#10 request; importCert keeps that key as CN.key when the issued X.509 certificate is for it.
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

	/**
	 * A new key pair and its certificate request (PKCS#10, CN = the user's id, SHA1withRSA), as
	 * URL-encoded Base64; null when it can't be made.
	 */
	public String getCertApplyCSR(String uid, String trueName, String qqid, String clientIp) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair pair = generator.generateKeyPair();
			byte[] csr = new JcaPKCS10CertificationRequestBuilder(
					new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, String.valueOf(uid)).build(), pair.getPublic())
					.build(new JcaContentSignerBuilder("SHA1withRSA").build(pair.getPrivate())).getEncoded();
			path.mkdirs();
			Files.write(new File(path, "apply.pk8").toPath(), Base64.getEncoder().encode(pair.getPrivate().getEncoded()));
			return URLEncoder.encode(Base64.getEncoder().encodeToString(csr), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Takes the issued certificate (Base64 X.509): when it holds the public half of the key
	 * getCertApplyCSR made, that key becomes the store's only certificate, named by the
	 * certificate's CN.
	 */
	public void importCert(String cert) {
		try {
			X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(cert)));
			File apply = new File(path, "apply.pk8");
			byte[] der = Base64.getMimeDecoder().decode(Files.readAllBytes(apply.toPath()));
			RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
			Matcher cn = Pattern.compile("CN=([^,]+)").matcher(x509.getSubjectX500Principal().getName());
			if (!key.getModulus().equals(((RSAPublicKey) x509.getPublicKey()).getModulus()) || !cn.find()) {
				return;
			}
			for (File old : path.listFiles((dir, name) -> name.endsWith(".key"))) {
				old.delete();
			}
			apply.renameTo(new File(path, cn.group(1) + ".key"));
		} catch (Exception e) {
			// not a certificate for the key applied with: nothing imported
		}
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
