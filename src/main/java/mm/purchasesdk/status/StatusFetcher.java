/*
 * Sends a status query for the current session, paycode and trade id and returns the code, without
 * the cache or the Global updates that QueryProcessor does.
 */
package mm.purchasesdk.status;

import java.util.HashMap;

import mm.purchasesdk.common.Global;
import mm.purchasesdk.request.RequestManager;

/** 向服务器查询当前交易的订购状态 */
public class StatusFetcher {

	/** @return 101 已订购，否则服务器给的状态码 */
	public int fetch() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("session", Global.getServerValue());
		param.put("paycode", Global.getPaycode());
		// The trade id is always included here, whereas QueryProcessor adds it only when
		// queryByTradeId is set; a null id is dropped by send.
		param.put("tradeid", Global.getTradeId());
		return RequestManager.getInstance().send("query", param);
	}
}
