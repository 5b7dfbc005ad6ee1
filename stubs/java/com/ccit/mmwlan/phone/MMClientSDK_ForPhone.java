package com.ccit.mmwlan.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the device identity SDK (phone side), which no registry serves. Written from its
 * caller (mm.purchasesdk.PurchaseInternal): initialMMSDK reads the IMSI and the device id from the
 * device's TelephonyManager and keeps them for getIMSI and getDeviceID.
 * Results: 0 ready, 1 blank init param, 2 no IMSI, 3 no device id.
 */
public class MMClientSDK_ForPhone {

	private static String imsi;
	private static String deviceId;

	public static int initialMMSDK(Context context, String param) {
		if (param == null || param.trim().length() == 0) {
			return 1;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = tm.getSubscriberId();
		if (imsi == null) {
			return 2;
		}
		deviceId = tm.getDeviceId();
		if (deviceId == null) {
			return 3;
		}
		return 0;
	}

	public static String getIMSI() {
		return imsi;
	}

	public static String getDeviceID() {
		return deviceId;
	}
}
