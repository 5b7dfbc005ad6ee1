/*
 * Wipes every entry in the preferences file where QueryProcessor stores purchased query results;
 * commit writes synchronously before returning.
 */
package mm.purchasesdk.f;

import android.content.Context;

/** 清除本地缓存的订购结果 */
public class CacheClearer {

	/** 缓存所在的 SharedPreferences */
	public static final String PREFS = "mmiap_cache";

	public void clearCache(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
