/*
 * Static steps behind the SDK's request flow. initSdk stores the package name and parameters,
 * reads a channel value, runs fingerprint collection and initialises the phone client SDK. Two
 * static flags make later calls return 0 without redoing that work. checkConfig validates app id,
 * key, channel, network and SIM before a request. The other methods turn a status code into a
 * listener callback, a message back to the request handler or a call into PayUiManager, reading
 * order fields cached in Global.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.HashMap;

import mm.purchasesdk.channel.ChannelReader;
import mm.purchasesdk.common.DeviceUtils;
import mm.purchasesdk.common.Global;
import mm.purchasesdk.common.Logger;
import mm.purchasesdk.common.PackageHolder;
import mm.purchasesdk.common.SdkInfo;
import mm.purchasesdk.config.ParamReader;
import mm.purchasesdk.fingerprint.FingerprintCollector;
import mm.purchasesdk.ui.PayUiManager;

/**
 * PurchaseInternal class.<br>
 * Processing logic for init, query and order.
 *
 */
public class PurchaseInternal {

	/**
	 * Set only after every initSdk step returns 0, so a failed attempt (e.g. 200 or 214) leaves it
	 * false and the next call repeats all steps.
	 */
	private static boolean initialized = false;
	/**
	 * Once true, initMmSdk returns 0 without calling the client SDK again or re-reading IMSI and
	 * device ID.
	 */
	private static boolean mmSdkReady = false;

	/**
	 * Init SDK parameters and phone base information (SIM card, device ID etc)
	 * @param ctx 
	 * @return Status code
	 */
	public static int initSdk(Context ctx) {
		if (initialized) {
			return 0;
		}

		PackageHolder.setPackageName(ctx.getApplicationInfo().packageName);
		Global.setParam(SdkInfo.getInfo());

		// A null result returns 200 before the channel value is stored, leaving Global with only
		// the package name and SdkInfo parameter.
		String chanId = ParamReader.read(ctx);

		if (null == chanId) {
			return 200;
		}

		Global.setParam(chanId);

		// Fingerprint collection runs before client SDK init, so it repeats on each attempt until
		// init fully succeeds.
		FingerprintCollector.collect();
		int code = initMmSdk(ctx);
		if (0 != code) {
            return code;
        }
		
		initialized = true;
		return 0;
	}

	/**
	 * Maps client SDK results 1 to 4 onto codes 210 to 213; any other result counts as success.
	 */
	private static int initMmSdk(Context ctx) {
		if (!mmSdkReady) {
			int result = 0;
			
			try {
				// only phones are supported
				if (!Global.isPhone()) {
					return 114;
				}
				// Any exception, including one from getInitParam, is logged and mapped to 214.
				result = MMClientSDK_ForPhone.initialMMSDK(ctx,
						DeviceUtils.getInitParam());
			} catch (Exception e) {
				Logger.error("InitCASDK", "init mmclientsdk failure", e);
				return 214;
			}

			// Example: a client result of 3 returns 212, while 0 or 5 falls through and caches the
			// identifiers.
			if (result == 1) {
				return 210;
			} else if (result == 2) {
				return 211;
			} else if (result == 3) {
				return 212;
			} else if (result == 4) {
				return 213;
			}
			
			//如果是手机
			if(Global.isPhone()){
				// IMSI and device ID reach Global only after a result outside 1 to 4.
				Global.setImsi(MMClientSDK_ForPhone.getIMSI());
				Global.setDeviceId(MMClientSDK_ForPhone.getDeviceID());
			}
			//如果是PAD
			else{
				Global.setImsi(MMClientSDK_ForPad.getIMSI_PAD());
				Global.setDeviceId(MMClientSDK_ForPad.getDeviceID_PAD());
			}
			
			mmSdkReady = true;
		}

		return 0;
	}

	/**
	 * Checks appid, appkey and channel before a request
	 * @param ctx
	 * @return Status code
	 */
	public static int checkConfig(Context ctx) {
		// Checks run in a fixed order and the first failure wins, e.g. a blank app key returns 112
		// even with no network.
		String appId = Global.getAppId();
		String appKey = Global.getAppKey();

		if (appId == null || appId.trim().length() == 0) {
			Logger.info("PurchaseInternal", "appid is null");
			return 112;
		}
		if (appKey == null || appKey.trim().length() == 0) {
			Logger.info("PurchaseInternal", "appkey is null");
			return 112;
		}
		
		// A null channel returns 112 before setAppInfo runs, so Global keeps its previous app
		// info.
		String chid = ChannelReader.readChannelId(ctx);
		if(chid != null)
			Global.setChannelId(chid.trim());
		else{
			return 112;
		}
		
		Global.setAppInfo(appId, appKey);

		if (!DeviceUtils.isNetworkAvailable(ctx)) {
			return 110;
		}

		if (!Global.isPhone()) {
			return 114;
		}
		
		if (!DeviceUtils.hasSimCard(ctx) && Global.isPhone()) {
			return 111;
		}

		return 0;
	}

	/**
	 * Notify the client initialization complete
	 * @param notifier 
	 * @param code Status code
	 */
	public static void dispatchInitResult(Handler requestHandler,
                                          PurchaseNotifier notifier, int code) {
		// request type: 0 init, 1 query, 2 order
		switch (Global.requestType) {
		// An init request forwards its code to the listener, whatever the code is.
		case 0: {
			notifier.notifyInitFinish(code);
		}
			break;
		case 1: {
			// Only 100 continues: the notifier is posted back as what=1 so the query itself runs
			// on the worker thread; any other code ends the query with no details.
			if (code == 100) {
				Message msg = requestHandler.obtainMessage();
				msg.what = 1;
				msg.obj = notifier;
				msg.sendToTarget();
			} else {
				notifier.notifyQueryFinish(code, null);
			}
		}
			break;
		case 2: {
			// Code 100 posts what=2 with arg1=0, which TaskThread routes to the auth check; other
			// codes go to the purchase UI with no details.
			if (code == 100) {
				Message msg = requestHandler.obtainMessage();
				msg.what = 2;
				msg.obj = notifier;
				msg.arg1 = 0;
				msg.sendToTarget();
			} else {
				notifier.sendQueryResult(code, null);
			}
		}
			break;
		// Any other request type drops the result without a callback.
		default:
			break;
		}
	}

	/**
	 * Report the query result with its order details
	 * @param notifier  PurchaseNotifier instance
	 * @param code Status code
	 */
	public static void notifyPayStatus(PurchaseNotifier notifier, int code) {

		// Only 101 builds details: Paycode is always added, the other keys only when non-blank, so
		// an OrderId of spaces is left out.
		if (code == 101) {

			HashMap result = new HashMap();
			String orderID = Global.getOrderId();
			result.put("Paycode", Global.getPaycode());
			if (orderID != null && orderID.trim().length() != 0) {
				result.put("OrderId", orderID);
			}

			String notpay = Global.getLeftDay();
			if (notpay != null && notpay.trim().length() != 0) {
				result.put("LeftDay", notpay);
			}
			String tradeId = Global.getTradeId();

			if (tradeId != null && tradeId.trim().length() != 0) {
				result.put("TradeID", tradeId);
			}

			// notifyQueryFinish clears the Global cache, so every field is read before this call.
			notifier.notifyQueryFinish(code, result);
		} else {
			notifier.notifyQueryFinish(code, null);
		}
	}

	/**
	 * Order result handling
	 * @param requestHandler Request thread handler instance
	 * @param replyHandler Callback thread handler instance
	 * @param notifier Callback interface instance
	 * @param code Status code
	 */
	public static void handleOrderResult(Handler requestHandler,
                                         Handler replyHandler, PurchaseNotifier notifier, int code) {

		// Codes 102 and 104 get the same detail map as a query, but it goes to the purchase UI
		// instead of the listener.
		if (102 == code || 104 == code) {
			HashMap result = new HashMap();
			result.put("Paycode", Global.getPaycode());
			String orderID = Global.getOrderId();
			if (orderID != null && orderID.trim().length() != 0) {
				result.put("OrderId", orderID);
			}

			String notpay = Global.getLeftDay();
			if (notpay != null && notpay.trim().length() != 0) {
				result.put("LeftDay", notpay);
			}
			String tradeId = Global.getTradeId();
			if (tradeId != null && tradeId.trim().length() != 0) {
				result.put("TradeID", tradeId);
			}
			notifier.sendQueryResult(code, result);
			return;
		}

		// 240 opens the payment UI with the AuthManager shared through TaskThread.
		if (code == 240) {
			PayUiManager.getInstance().showPayment(requestHandler, replyHandler, notifier,
					TaskThread.getAuthManager());
		} else {
			HashMap result = null;
			// When the worker handled an order bundle, a failure gets an empty map instead of
			// null.
			if (TaskThread.isBundleMode()) {
				result = new HashMap();
			}
			Logger.info("PurchaseInternal", " order fail =" + code);
			notifier.sendQueryResult(code, result);
		}
	}

	public static void startPurchaseService() {
		// The AuthManager is null until the worker has run an auth check.
		PayUiManager.getInstance().updatePayment(TaskThread.getAuthManager());
	}

}
