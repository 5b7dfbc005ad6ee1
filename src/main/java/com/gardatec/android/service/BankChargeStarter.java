/*
 * A constructor-only helper: creating one opens the page at once through ACTION_VIEW. The pid
 * argument is unused.
 */
package com.gardatec.android.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gardatec.android.util.NetController;

/**
 * 用令牌重新发起网银支付：在浏览器中打开该令牌的银行支付页面
 */
final class BankChargeStarter {

	BankChargeStarter(Context context, String tokenId, String bankType, String pid) {
		String url = NetController.hosted("https://cl.gardatec.com:443/cgi-bin/clientv1.0/clpay_bank.cgi?ver=2.0&chv=9&token_id=")
				+ Uri.encode(tokenId) + "&bank_type=" + bankType;
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

}
