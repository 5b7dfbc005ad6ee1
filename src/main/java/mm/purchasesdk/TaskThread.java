/*
 * A HandlerThread whose request handler runs each request on the worker looper and replies on
 * replyHandler with the same what value (0 init, 1 query, 2 order, 3 status, 4 auth state), the
 * status code in arg1 and usually the notifier in obj. The thread must be started before the
 * request handler is built, because getLooper returns null for a thread that is not alive.
 * setReplyHandler must be called before any message is handled, since every reply path posts to
 * replyHandler. The static authManager and bundleMode are also read by PurchaseInternal when it
 * handles the replies.
 */
package mm.purchasesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.purchasesdk.auth.AuthManager;
import mm.purchasesdk.auth.OrderHandler;
import mm.purchasesdk.checker.AuthChecker;
import mm.purchasesdk.common.Global;
import mm.purchasesdk.common.Logger;
import mm.purchasesdk.init.InitProcessor;
import mm.purchasesdk.query.QueryProcessor;
import mm.purchasesdk.request.RequestManager;
import mm.purchasesdk.status.StatusFetcher;

/**
 * TaskThread class.<br>
 * Worker thread that handles init, query and order requests and posts the results to the reply handler.
 */
public class TaskThread extends HandlerThread {

	Handler replyHandler;
	Handler requestHandler;
	/**
	 * Created on demand by verifyAuthState or checkAuth and kept for later requests;
	 * handlePayResult passes it as it stands, so it is null if no auth check ran first.
	 */
	private static AuthManager authManager;
	/**
	 * Reset at the start of every message and set only for an order whose arg1 is not 0, so it
	 * always describes the latest request.
	 */
	private static boolean bundleMode;

	/**
	 * Construction
	 * @param name Task name
	 */
	public TaskThread(String name) {
		super(name);
	}

	/**
	 * replyHandler
	 * @param replyHandler Instance Callback thread handler
	 */
	public void setReplyHandler(Handler replyHandler) {
		this.replyHandler = replyHandler;
	}

	/**
	 * Creates the handler that runs requests on this thread
	 */
	public void createRequestHandler() {
		// getLooper blocks until the started thread has prepared its looper, so the handler runs
		// on the worker thread.
		requestHandler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {

				PurchaseNotifier notifier = (PurchaseNotifier) msg.obj;
				Logger.debug("TaskThread", "ReqHandler Handler id:"
						+ Thread.currentThread().getId());
				Logger.debug("TaskThread", "ReqHandler Handler name:"
						+ Thread.currentThread().getName());
				bundleMode = false;

				// 0 init, 1 query, 2 order, 3 status, 4 auth state
				switch (msg.what) {
				case 0:
					initSdk(notifier);
					break;
				case 1:
					handleQuery(notifier);
					break;
				case 2:
					// arg1 0, as posted by PurchaseInternal.dispatchInitResult, runs the auth
					// check; any other value treats the message data as an order result.
					int bill_type = msg.arg1;
					Bundle bundle = msg.getData();
					if (bill_type == 0) {
						handleCheckAuth(notifier);
					} else {
						bundleMode = true;
						handlePayResult(notifier, bundle);
					}
					break;
				case 3:
					fetchStatus(notifier);
					break;

				case 4:
					verifyAuthState(notifier);
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
	}

	/**
	 * @return RequestHandler instances
	 */
	public Handler getRequestHandler() {
		// Built on the first call, so callers may skip createRequestHandler.
		if (requestHandler == null) {
			createRequestHandler();
		}

		return requestHandler;
	}

	private void initSdk(PurchaseNotifier notifier) {
		Logger.debug("TaskThread", "init() called");
		int code = 100;

		// Config check, then request preparation; the first nonzero code is sent back and
		// processing is skipped.
		if ((code = PurchaseInternal.checkConfig(Global.getContext())) != 0) {
			sendInitResult(notifier, code);
			return;
		}

		if ((code = RequestManager.prepare()) != 0) {
			sendInitResult(notifier, code);
			return;
		}

		// The session is reset only after both checks pass.
		Global.resetSession();
		code = InitProcessor.process(notifier);

		// The server value is stored whatever code the processor returned.
		Global.setServerValue(RequestManager.getInstance().response.value);

		sendInitResult(notifier, code);
	}

	private void sendInitResult(PurchaseNotifier notifier, int code) {
		Message msg = replyHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = code;
		msg.obj = notifier;
		msg.sendToTarget();
	}
	    
	private void handleQuery(PurchaseNotifier notifier) {

		QueryProcessor.process();
		String orderId = Global.getOrderId();

		// A non-blank order id left by the query forces 101, the only code for which
		// notifyPayStatus builds details; otherwise the processor's status code is sent.
		if (orderId != null && orderId.trim().length() != 0) {

			PurchaseCode.setStatusCode(101);
			sendQueryResult(notifier, 101);

		} else {
			sendQueryResult(notifier, PurchaseCode.getStatusCode());
		}

	}

	private void sendQueryResult(PurchaseNotifier notifier, int code) {
		Message msg = replyHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = code;
		msg.obj = notifier;
		msg.sendToTarget();
	}

	private void handleCheckAuth(PurchaseNotifier notifier) {
		checkAuth(notifier);
	}

	private void fetchStatus(PurchaseNotifier notifier) {
		StatusFetcher status = new StatusFetcher();

		int code = status.fetch();
		// The code is kept as the shared status code and also sent in arg1.
		PurchaseCode.setStatusCode(code);

		Message msg = replyHandler.obtainMessage();
		msg.what = 3;
		msg.arg1 = code;
		msg.obj = notifier;
		msg.sendToTarget();
	}

	private void verifyAuthState(PurchaseNotifier notifier) {
		if (authManager == null) {
			authManager = new AuthManager();
		}

		// A null result leaves the shared status code unchanged; only false sets 240.
		Boolean ret = AuthChecker.checkAuth(authManager);

		if (ret != null) {
			if (ret) {
			} else {
				PurchaseCode.setStatusCode(240);
			}
		}

		// This reply sets no obj, so it carries no notifier.
		Message msg = replyHandler.obtainMessage();
		msg.what = 4;
		msg.arg1 = PurchaseCode.getStatusCode();
		msg.sendToTarget();

	}

	/**
	 * All three branches post what=2 with the current status code; only false first sets it to
	 * 240. The returned 104 is ignored by handleCheckAuth.
	 */
	private int checkAuth(PurchaseNotifier notifier) {

		if (authManager == null) {
			authManager = new AuthManager();
		}

		authManager.setAuthParam(Global.getAuthParam());

		Boolean ret = AuthChecker.checkAuth(authManager);

		if (ret == null) {
			Logger.info("TaskThread", "AuthManager checkAuth ret = null.code="
					+ PurchaseCode.getStatusCode());

			Message msg = replyHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = notifier;
			msg.sendToTarget();

		} else if (ret) {
			Logger.debug("TaskThread", "AuthManager checkAuth ret = "
					+ PurchaseCode.getStatusCode());

			Message msg = replyHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = notifier;
			msg.sendToTarget();

		} else {
			PurchaseCode.setStatusCode(240);

			Message msg = replyHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = notifier;
			msg.sendToTarget();

		}
		return 104;
	}

	private void handlePayResult(PurchaseNotifier notifier, Bundle bundle) {
		// A 104 from OrderHandler is stored as 102, and OrderId and LeftDay are copied from the
		// incoming bundle into Global and into a new reply bundle.
		int code = OrderHandler.handleOrder(authManager, bundle);
		PurchaseCode.setStatusCode(code);
		if (code == 104) {
			PurchaseCode.setStatusCode(102);

			String orderInfo = bundle.getString("OrderId");
			String latDay = bundle.getString("LeftDay");

			Bundle reBundle = new Bundle();
			reBundle.putString("OrderId", orderInfo);
			reBundle.putString("LeftDay", latDay);

			Global.setOrderId(orderInfo);
			Global.setLeftDay(latDay);

			Message msg = replyHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = 102;
			msg.obj = notifier;
			msg.setData(reBundle);
			msg.sendToTarget();
		} else {
			// On failure the reply carries the OrderHandler code and no data.
			Logger.info("TaskThread", " order fail =" + code);

			Message msg = replyHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = PurchaseCode.getStatusCode();
			msg.obj = notifier;
			msg.sendToTarget();
		}
	}

	public static AuthManager getAuthManager() {
		return authManager;
	}

	public static boolean isBundleMode() {
		return bundleMode;
	}

}
