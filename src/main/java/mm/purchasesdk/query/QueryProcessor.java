/*
 * Looks in the local cache first, keyed by appId/paycode/tradeId, and sends a query with the
 * session value only on a miss. A reply of 101 fills Global's order fields and, when caching is
 * on, stores them under the same key.
 */
package mm.purchasesdk.query;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.common.Global;
import mm.purchasesdk.f.CacheClearer;
import mm.purchasesdk.request.RequestManager;

/**
 * 查询计费点（或某交易号）是否已订购。已订购时订单号、交易号、剩余天数存入 Global；
 * 开启缓存时，已订购的结果记在本地，同样的查询不再请求服务器。
 */
public class QueryProcessor {

	public static void process() {
		// The key always includes the trade id, even when it is not sent, so a null id gives
		// "app/pc/null" and queries with and without an id use different entries.
		String key = Global.getAppId() + "/" + Global.getPaycode() + "/" + Global.getTradeId();
		SharedPreferences cache = Global.getContext().getSharedPreferences(CacheClearer.PREFS, Context.MODE_PRIVATE);
		// With caching off, entries already stored are ignored.
		String hit = Global.isCacheEnabled() ? cache.getString(key, null) : null;
		if (hit != null) {
			// The -1 limit keeps trailing empty fields, so a record "id\ntrade\n" still splits
			// into three parts with an empty leftDay.
			String[] order = hit.split("\n", -1);
			Global.setOrderId(order[0]);
			Global.setTradeId(order[1]);
			Global.setLeftDay(order[2]);
			// A hit sets 101 directly because no request runs to set it.
			PurchaseCode.setStatusCode(101);
			return;
		}

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("session", Global.getServerValue());
		param.put("paycode", Global.getPaycode());
		if (Global.isQueryByTradeId()) {
			param.put("tradeid", Global.getTradeId());
		}
		RequestManager request = RequestManager.getInstance();
		// Any other code leaves Global's order fields unchanged; send has already made that code
		// the status.
		if (request.send("query", param) == 101) {
			String orderId = value(request, "orderid");
			String tradeId = value(request, "tradeid");
			String leftDay = value(request, "leftday");
			Global.setOrderId(orderId);
			Global.setTradeId(tradeId);
			Global.setLeftDay(leftDay);
			if (Global.isCacheEnabled()) {
				// Only purchased results are stored, so a not-purchased answer is always asked
				// again.
				cache.edit().putString(key, orderId + "\n" + tradeId + "\n" + leftDay).commit();
			}
		}
	}

	/**
	 * A missing reply field becomes "" so the cache record always has three parts.
	 */
	private static String value(RequestManager request, String name) {
		String value = request.response.get(name);
		return value == null ? "" : value;
	}
}
