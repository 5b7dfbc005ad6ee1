/*
 * Order step after authorisation. It copies the auth parameters with Global.getServerValue() as
 * the session, adds the typed code under checkcode and sends an order request through the shared
 * RequestManager. Only code 104 copies orderid and leftday back into the bundle; the code is
 * returned either way.
 */
package mm.purchasesdk.auth;

import android.os.Bundle;

import java.util.HashMap;

import mm.purchasesdk.common.Global;
import mm.purchasesdk.request.RequestManager;

/** 下单扣费：带上用户输入的验证码（bundle 的 CheckCode） */
public class OrderHandler {

	/** @return 104 扣费成功（OrderId、LeftDay 放入 bundle），否则服务器给的状态码 */
	public static int handleOrder(AuthManager auth, Bundle bundle) {
		HashMap<String, String> param = auth.requestParam(Global.getServerValue());
		param.put("checkcode", bundle.getString("CheckCode"));
		RequestManager request = RequestManager.getInstance();
		int code = request.send("order", param);
		if (code == 104) {
			bundle.putString("OrderId", request.response.get("orderid"));
			bundle.putString("LeftDay", request.response.get("leftday"));
		}
		return code;
	}
}
