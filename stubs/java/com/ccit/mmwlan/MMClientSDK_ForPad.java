package com.ccit.mmwlan;

import android.os.Build;

/**
 * Stand-in for the device identity SDK (pad side), which no registry serves. Written from its
 * caller (mm.purchasesdk.PurchaseInternal): a pad has no SIM, so no IMSI; its device id is the
 * build's serial number.
 */
public class MMClientSDK_ForPad {

	public static String getIMSI_PAD() {
		return null;
	}

	public static String getDeviceID_PAD() {
		return Build.SERIAL;
	}
}
