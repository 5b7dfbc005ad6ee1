/*
 * Gathers app identity, channel, device ids, fingerprint and SDK version from shared state into an
 * init request, and sends it through RequestManager between the notifier's before and after
 * callbacks. The reply, including the session value, stays in RequestManager.response, and this
 * method does not copy it into Global.
 */
package mm.purchasesdk.init;

import java.util.HashMap;

import mm.purchasesdk.PurchaseNotifier;
import mm.purchasesdk.common.Global;
import mm.purchasesdk.common.PackageHolder;
import mm.purchasesdk.common.SdkInfo;
import mm.purchasesdk.fingerprint.FingerprintCollector;
import mm.purchasesdk.request.RequestManager;

/** 初始化：向计费服务器申请会话（应答的 value），前后通知监听者 */
public class InitProcessor {

	/** @return 服务器的状态码，成功为 100 */
	public static int process(PurchaseNotifier notifier) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("appid", Global.getAppId());
		param.put("appkey", Global.getAppKey());
		param.put("channel", Global.getChannelId());
		param.put("package", PackageHolder.getPackageName());
		param.put("imsi", Global.getImsi());
		param.put("deviceid", Global.getDeviceId());
		param.put("fingerprint", FingerprintCollector.get());
		SdkInfo info = Global.getSdkInfo();
		// Null entries such as a missing version or fingerprint are dropped by send rather than
		// sent empty.
		param.put("sdkver", info == null ? null : info.version);

		notifier.notifyBeforeApply();
		int code = RequestManager.getInstance().send("init", param);
		// Also runs on codes 113 and 115, because send catches its own errors and always returns.
		notifier.notifyAfterApply();
		return code;
	}
}
