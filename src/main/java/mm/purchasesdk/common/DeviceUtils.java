/*
 * Static device checks read through system services: whether a connected network is active,
 * whether the SIM is ready, and which package name the identity SDK is initialized with.
 */
package mm.purchasesdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** 设备状态：网络、SIM 卡，以及身份 SDK 的初始化参数 */
public class DeviceUtils {

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean hasSimCard(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts, so absent, locked or unknown SIM states all return false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** 身份 SDK 按调用应用的包名初始化 */
	public static String getInitParam() {
		// Null until PackageHolder.setPackageName has run.
		return PackageHolder.getPackageName();
	}
}
