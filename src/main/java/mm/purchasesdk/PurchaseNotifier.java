package mm.purchasesdk;

import android.os.Handler;

import java.util.HashMap;

import mm.purchasesdk.common.Global;
import mm.purchasesdk.common.Logger;
import mm.purchasesdk.ui.PayUiManager;

/**
 * PurchaseNotifier class.<br>
 * Delivers results to the application's listener and to the purchase UI.
 */
public class PurchaseNotifier {

	/**
	 * Order of steps in notifyBillingFinish: close the UI, clear the cache, then call the
	 * listener.
	 */
	private OnPurchaseListener listener;
	private Handler requestHandler;
	private Handler replyHandler;

	public void setCode(int code) {
		this.code = code;
	}

	public void setExtras(HashMap extras) {
		this.extras = extras;
	}

	/**
	 * Constructor
	 * @param listener Callback interface
	 * @param requestHandler Handler of the request thread.
	 * @param replyHandler Handler of the callback thread.
	 */
	public PurchaseNotifier(OnPurchaseListener listener, Handler requestHandler,
                            Handler replyHandler) {
		this.listener = listener;
		this.requestHandler = requestHandler;
		this.replyHandler = replyHandler;
	}

	/**
	 * Call listener's onBeforeApply
	 */
	public void notifyBeforeApply() {
		listener.onBeforeApply();
	}

	/**
	 * Call listener's onAfterApply
	 */
	public void notifyAfterApply() {
		listener.onAfterApply();
	}

	/**
	 * Call listener's onQueryFinish.
	 * @param code Callback function state code
	 * @param expandInfo Extended information
	 */
	public void notifyQueryFinish(int code, HashMap expandInfo) {
		// Each finish callback logs, then clears the Global cache before the listener runs.
		Logger.info("onQueryFinish", "code=" + code + "."
				+ PurchaseCode.getReason(code));
		Global.clearCache();
		listener.onQueryFinish(code, expandInfo);
	}

	/**
	 * Pass an order result on to the purchase UI
	 * @param code Callback function state code
	 * @param expandInfo Extended information
	 */
	public void sendQueryResult(int code, HashMap expandInfo) {
		// Hands both handlers to the UI so it can post further requests and replies; the listener
		// is not called here.
		PayUiManager.getInstance().showResult(code, this, requestHandler, replyHandler, expandInfo);
	}
	
	/**
	 * Set through setCode and setExtras before notifyBillingFinish reads them; they stay 0 and
	 * null if never set.
	 */
	private int code = 0;
	private HashMap extras = null;

	/**
	 * Close the purchase UI and call listener's onBillingFinish
	 */
	public void notifyBillingFinish() {
		Logger.info("onBillingfinish", "code=" + code + "."
				+ PurchaseCode.getReason(code));
		PayUiManager.getInstance().dismissAll();
		Global.clearCache();
		listener.onBillingFinish(code, extras);
	}

	/**
	 * Call listener's onInitFinish.
	 * @param code Callback function state code
	 */
	public void notifyInitFinish(int code) {
		Logger.info("onInitFinish", "code=" + code + "."
				+ PurchaseCode.getReason(code));
		Global.clearCache();
		listener.onInitFinish(code);
	}

}
