/*
 * collect stores "MANUFACTURER/MODEL/RELEASE" from Build in a static field; get returns null until
 * collect has run.
 */
package mm.purchasesdk.fingerprint;

import android.os.Build;

/** 设备指纹（厂商/型号/系统版本），初始化时随请求发给服务器 */
public class FingerprintCollector {

	private static String fingerprint;

	public static void collect() {
		fingerprint = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
	}

	public static String get() {
		return fingerprint;
	}
}
