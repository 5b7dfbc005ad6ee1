package mm.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.purchasesdk.f.CacheClearer;
import mm.purchasesdk.f.ChannelVerifier;
import mm.purchasesdk.common.Global;
import mm.purchasesdk.j.NetworkUtils;
import mm.purchasesdk.j.SdkInitializer;
import mm.purchasesdk.ui.PayUiManager;

/**
 * 计费SDK入口，单例
 */
public class Purchase {
	
	public static final String TAG = Purchase.class.getSimpleName();
	
	/**
	 * Building the instance starts two threads, so it is created only on first use.
	 */
	private static Purchase instance = null;
	
	/**
	 * 获取该类实例对象，单例模式创建
	 */
	public static Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** 设置AppInfo */
	public void setAppInfo(String Appid, String AppKey) {
		if (Appid == null || AppKey == null || Appid.trim().length() == 0
				|| AppKey.trim().length() == 0) {
			// The exception escapes as an undeclared checked Exception. The throw keyword only
			// tells the compiler this path ends.
			throw sneakyThrow(new Exception(
					"invalid app parameter, pls check it"));
		}
		SdkInitializer.initialize();
		Global.setAppInfo(Appid.trim(), AppKey.trim());
	}

	private TaskThread taskThread;
	private HandlerThread responseThread;
	private Handler taskHandler;
	private Handler responseHandler;

	/**
	 * Each thread must be started before its handlers are created.
	 */
	private Purchase() {
		taskThread = new TaskThread("purchase-task");
		taskThread.start();
		taskThread.createRequestHandler();
		// HandlerThread.getLooper returns null if the thread has not been started.
		responseThread = new HandlerThread("Response-thread");
		responseThread.start();
		responseHandler = new Handler(responseThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// arg1 carries the status code and obj the notifier of the request that caused the
				// reply. Message types 3 and anything above 5 are ignored.
				int code = msg.arg1;
				PurchaseNotifier notifier = (PurchaseNotifier) msg.obj;
				switch (msg.what) {
				case 0:
					PurchaseInternal.dispatchInitResult(taskHandler, notifier, code);
					break;
				case 1:
					PurchaseInternal.notifyPayStatus(notifier, code);
					break;
				case 2: {
					PurchaseInternal.handleOrderResult(taskHandler, responseHandler, notifier, code);
					break;
				}
				case 4:
					PurchaseInternal.startPurchaseService();
					break;
				case 5:
					notifier.notifyBillingFinish();
					break;
				}
				super.handleMessage(msg);
			}
		};
		// The task thread posts its replies here. The request handler is read only after the reply
		// target is set.
		taskThread.setReplyHandler(responseHandler);
		taskHandler = taskThread.getRequestHandler();
	}

	/** 开启缓存功能 */
	public void enableCache(boolean isEnable) {
		Global.setCacheEnabled(isEnable);
	}
	
	/** 清除缓存 */
	public void clearCache(Context context) {
		if (context == null || (!(context instanceof Activity))) {
			throw sneakyThrow(new Exception("Context Object is null or Context Object is not instance of Activity"));
		}

		new CacheClearer().clearCache(context);
	}
	
	/**
	 * 设置HTTP连接超时时间，Socket异步响应超时时间 
	 */
	public void setTimeout(int connectTimeOut, int socketTimeOut) {
		NetworkUtils.setTimeout(connectTimeOut, socketTimeOut);
	}

	/** 获取SDK版本号 */
	public String getSDKVersion(Context context) {
		if (context == null || (!(context instanceof Activity))) {
			throw sneakyThrow(new Exception("Context Object is null or Context Object is not instance of Activity"));
		}
		
		String ver = ChannelVerifier.getSdkVersion(context);
		// A missing version is reported as "unknown".
		return ver == null?"unknown":ver.trim();
	}

	/** 获取反馈值的意义 */
	public static String getDescription(int statusCode) {
		return PurchaseCode.getDescription(statusCode);
	}

	/** 获取反馈值的原因 */
	public static String getReason(int statusCode) {
		return PurchaseCode.getReason(statusCode);
	}

	/** 初始化接口 */
	public void init(Context ctx, OnPurchaseListener listener) {
		if (ctx == null || (!(ctx instanceof Activity))) {
			throw sneakyThrow(new Exception("Context Object is null or Context Object is not instance of Activity"));
		}
		if (listener == null) {
			throw sneakyThrow(new Exception("OnPurchaseListener Object is null"));
		}
		// The request slot is taken before any shared state is written. If it is refused, the
		// previous request's context is left untouched.
		if (!Global.tryStartRequest(0)) {
			throw sneakyThrow(new Exception("Another request is processing"));
		}
		
		Global.setContext(ctx);
		PurchaseNotifier notifier = new PurchaseNotifier(listener, taskHandler, responseHandler);
		// If setup fails, the result goes straight to the listener and no task message is posted.
		int resultCode = PurchaseInternal.initSdk(ctx);
		if (resultCode != 0) {
			notifier.notifyInitFinish(resultCode);
			return;
		}

		// Init, query and order all post what=0. The task thread reads the request's parameters
		// from Global.
		Message msg = taskHandler.obtainMessage();
		msg.what = 0;
		msg.obj = notifier;
		msg.sendToTarget();
	}

	/** 查询商品接口 */
	public void query(Context ctx, String paycode, OnPurchaseListener listener) {
		query(ctx, paycode, "", listener);
	}

	/** 查询商品接口 */
	public void query(Context ctx, String paycode, String orderId, OnPurchaseListener listener) {
		if (ctx == null || (!(ctx instanceof Activity))) {
			throw sneakyThrow(new Exception("Context Object is null or Constext Objext is not instanse of Activity"));
		}
		if (listener == null) {
			throw sneakyThrow(new Exception("OnPurchaseListener Object is null!"));
		}
		if ((paycode == null) || (paycode.trim().length() == 0)) {
			throw sneakyThrow(new Exception("Error! Paycode is null!"));
		}
		if (!Global.tryStartRequest(1)) {
			throw sneakyThrow(new Exception("Another request is processing"));
		}
		Global.setContext(ctx);
		Global.setPaycode(paycode);
		// A null or blank orderId means query by paycode. The trade ID is reset to "" so an
		// earlier one is not reused.
		if (orderId != null && orderId.trim().length() != 0) {
			Global.setTradeId(orderId);
			Global.setQueryByTradeId(Boolean.valueOf(true));
		} else {
			Global.setTradeId("");
			Global.setQueryByTradeId(Boolean.valueOf(false));
		}
		PurchaseNotifier notifier = new PurchaseNotifier(listener, taskHandler, responseHandler);
		int resultCode = PurchaseInternal.initSdk(ctx);
		if (resultCode != 0) {
			notifier.notifyQueryFinish(resultCode, null);
			return;
		}

		Message msg = taskHandler.obtainMessage();
		msg.what = 0;
		msg.obj = notifier;
		msg.sendToTarget();
	}

	/** 订购，次数默认设置为1 */
	public String order(Context ctx, String paycode, OnPurchaseListener listener) {
		// Defaults to one item with the flag off.
		return order(ctx, paycode, 1, false, listener);
	}

	/** 订购指定商品数量 */
	public String order(Context ctx, String paycode, int orderNum, OnPurchaseListener listener) {
		return order(ctx, paycode, orderNum, false, listener);
	}

	/** 订购指定商品数量 */
	public String order(Context ctx, String paycode, int orderNum, boolean bFalse, OnPurchaseListener listener) {
		if (ctx == null || (!(ctx instanceof Activity))) {
			throw sneakyThrow(new Exception("Context Object is null or Context Object is not instance of Activity"));
		}
		if (listener == null) {
			throw sneakyThrow(new Exception("OnPurchaseListener Object is null"));
		}
		if ((paycode == null) || (paycode.trim().length() == 0)) {
			throw sneakyThrow(new Exception("Paycode is null"));
		}
		if (orderNum <= 0) {
			throw sneakyThrow(new Exception("orderCout must be greater than 0 "));
		}
		if (!Global.tryStartRequest(2)) {
			throw sneakyThrow(new Exception("Another request is processing"));
		}

		Global.setContext(ctx);
		Global.setPaycode(paycode);
		Global.setOrderCount(orderNum);
		Global.setOrderFlag(Boolean.valueOf(bFalse));
		PayUiManager.getInstance().showLoading();

		PurchaseNotifier notifier = new PurchaseNotifier(listener, taskHandler, responseHandler);
		int resultCode = PurchaseInternal.initSdk(ctx);
		// The caller gets null instead of a trade ID when setup fails.
		if (resultCode != 0) {
			notifier.sendQueryResult(resultCode, null);
			return null;
		}
		
		// The trade ID is stored before the message is posted, so the task thread sees it. It is
		// also returned to the caller.
		String tradeId = Global.generateTradeId();
		Global.setTradeId(tradeId);
		Message msg = taskHandler.obtainMessage();
		msg.what = 0;
		msg.obj = notifier;
		msg.sendToTarget();
		
		return tradeId;
	}

	/** 抛出未声明的受检异常 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the checked exception is rethrown unwrapped.
		throw (T) thrown;
	}

}
