/*
 * Thin wrappers over android.util.Log that prefix every tag, so tag "Query" logs as "mmiap:Query".
 */
package mm.purchasesdk.common;

import android.util.Log;

/** SDK 日志，统一加 "mmiap:" 前缀 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d("mmiap:" + tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i("mmiap:" + tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e("mmiap:" + tag, msg, e);
	}
}
