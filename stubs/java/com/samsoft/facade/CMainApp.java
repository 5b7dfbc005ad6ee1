package com.samsoft.facade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.samsoft.core.common.MyLog;
import com.samsoft.core.http.CHttpService;
import com.samsoft.core.idl.IHttpService;

/**
 * Stand-in for the app framework's application (com.samsoft, served by no registry), written from
 * its callers: the stats and settings stores (kept in SharedPreferences, so they last across
 * launches), the HTTP service, the current activity, facts of the device, and the remote-config
 * address, read from the system property "samsoft.config.url" (default: this machine).
 */
public class CMainApp extends Application {
	private static final String TAG = "CMainApp";
	public static final String CONFIG_URL = "samsoft.config.url";

	private static Application sApp = null;
	private static Context sCurActivity = null;

	public static final CStore mStats = new CStore("samsoft_stats");
	public static final CStore mSetting = new CStore("samsoft_setting");
	public static final IHttpService mHttpService = new CHttpService();

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		sCurActivity = null;
	}

	/** The application's context (null before the application is made). */
	public static Context getAppContext() {
		return sApp;
	}

	public static Context getCurActivity() {
		return sCurActivity;
	}

	public static void setCurActivity(Activity act) {
		sCurActivity = act;
	}

	public static int getVersionCode() {
		try {
			return sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getPackageId() {
		return sApp.getPackageName();
	}

	/** The device id, or "" where the device won't tell it. */
	public static String getIMEI() {
		try {
			String id = telephony().getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The IMSI's first digits: mobile country and network code of the SIM ("" without one). */
	public static String getIMSIPrefix() {
		String op = telephony().getSimOperator();
		return op == null ? "" : op;
	}

	public static String getRemoteConfigUrl(int id) {
		return System.getProperty(CONFIG_URL, "http://127.0.0.1:8080/config") + "?id=" + id;
	}

	/** Analytics stand-in: the page view is only logged. */
	public static void trackPageView(String page) {
		MyLog.i(TAG, "trackPageView " + page);
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) sApp.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** A key-value store that persists across launches. */
	public static class CStore {
		private final String mName;

		CStore(String name) {
			mName = name;
		}

		private SharedPreferences prefs() {
			return sApp.getSharedPreferences(mName, Context.MODE_PRIVATE);
		}

		public boolean getValueBool(String key, boolean def) {
			return prefs().getBoolean(key, def);
		}

		public int getValueInt(String key, int def) {
			return prefs().getInt(key, def);
		}

		public String getValueStr(String key, String def) {
			return prefs().getString(key, def);
		}

		public void setValueBool(String key, boolean value) {
			prefs().edit().putBoolean(key, value).commit();
		}

		public void setValueInt(String key, int value) {
			prefs().edit().putInt(key, value).commit();
		}

		public void setValueStr(String key, String value) {
			prefs().edit().putString(key, value).commit();
		}
	}
}
