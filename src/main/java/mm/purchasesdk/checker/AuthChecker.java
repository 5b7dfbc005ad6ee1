/*
 * Pre-order check that sends an auth request through RequestManager. Code 104 stores the order id
 * and days left in Global. Code 240 fills itemName, price and checkCode on auth. Every other code
 * returns null, so callers must test for null before unboxing the Boolean.
 */
package mm.purchasesdk.checker;

import mm.purchasesdk.auth.AuthManager;
import mm.purchasesdk.common.Global;
import mm.purchasesdk.request.RequestManager;

/** 订购前鉴权 */
public class AuthChecker {

	/**
	 * @return true 该交易已订购（订单号存入 Global）；false 需付费（商品、价格、验证码存入 auth）；
	 *         null 出错，状态码已设置
	 */
	public static Boolean checkAuth(AuthManager auth) {
		RequestManager request = RequestManager.getInstance();
		int code = request.send("auth", auth.requestParam(Global.getServerValue()));
		if (code == 104) {
			Global.setOrderId(request.response.get("orderid"));
			Global.setLeftDay(request.response.get("leftday"));
			return true;
		}
		if (code == 240) {
			auth.itemName = request.response.get("name");
			auth.price = request.response.get("price");
			auth.checkCode = request.response.get("checkcode");
			return false;
		}
		return null;
	}
}
