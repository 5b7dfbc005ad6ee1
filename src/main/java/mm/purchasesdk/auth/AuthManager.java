/*
 * Holds one order's request parameters and the server's answer. setAuthParam keeps the given map
 * itself, while requestParam builds a copy, so adding session never touches the stored parameters.
 */
package mm.purchasesdk.auth;

import java.util.HashMap;

/** 一次订购的鉴权数据：请求参数（计费点、交易号、数量）与服务器给的商品名、价格、验证码 */
public class AuthManager {

	private HashMap<String, String> authParam = new HashMap<String, String>();
	public String itemName;
	public String price;
	public String checkCode;

	public void setAuthParam(HashMap<String, String> param) {
		authParam = param;
	}

	/** 请求参数的副本，附上会话号 */
	public HashMap<String, String> requestParam(String session) {
		HashMap<String, String> param = new HashMap<String, String>(authParam);
		param.put("session", session);
		return param;
	}
}
