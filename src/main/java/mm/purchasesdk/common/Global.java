/*
 * Keeps SDK-wide request state in static fields of two kinds. App identity, device ids and the
 * session value last across requests. Per-request fields (paycode, trade id, count, flag and order
 * results) go back to their defaults in clearCache. Only tryStartRequest and clearCache are
 * synchronized, so the busy flag is guarded while the other setters are plain static writes.
 */
package mm.purchasesdk.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Random;

/**
 * 请求状态：Purchase 写入一次请求的参数（上下文、AppID/AppKey、计费点、交易号、订购数量等），
 * 任务线程与界面读取。同一时刻只受理一个请求：{@link #tryStartRequest(int)} 占用，
 * 每次结束时 {@link #clearCache()} 释放。
 */
public class Global {

	/** 请求类型：0 初始化，1 查询，2 订购 */
	public static int requestType = -1;
	/**
	 * Set only by tryStartRequest and cleared only by clearCache, so every request path must end
	 * in clearCache or no later request is accepted.
	 */
	private static boolean busy = false;

	private static Context context;
	private static String appId;
	private static String appKey;
	private static boolean cacheEnabled = false;

	private static SdkInfo sdkInfo;
	private static String channelId;
	private static String imsi;
	private static String deviceId;
	/**
	 * Session value that query and status requests send as "session"; resetSession clears it, but
	 * clearCache leaves it in place.
	 */
	private static String serverValue;

	private static String paycode;
	private static String tradeId;
	/**
	 * When true, QueryProcessor adds the trade id to its query; it is unboxed there, so it is
	 * expected to be non-null.
	 */
	private static Boolean queryByTradeId = Boolean.FALSE;
	/**
	 * Reset to 1, not 0, and sent as "count" in the auth parameters.
	 */
	private static int orderCount = 1;
	private static Boolean orderFlag = Boolean.FALSE;
	private static String orderId;
	private static String leftDay;

	/** 占用请求位，已有请求在处理时返回 false */
	public static synchronized boolean tryStartRequest(int type) {
		// A caller refused here leaves requestType as the running request set it.
		if (busy) {
			return false;
		}
		busy = true;
		requestType = type;
		return true;
	}

	/** 请求结束：清除本次请求的数据并释放请求位 */
	public static synchronized void clearCache() {
		// Context, app info and serverValue survive, so the next request reuses the same session.
		paycode = null;
		tradeId = null;
		queryByTradeId = Boolean.FALSE;
		orderCount = 1;
		orderFlag = Boolean.FALSE;
		orderId = null;
		leftDay = null;
		busy = false;
	}

	/** 新会话：丢弃服务器上次给的会话值与订单结果 */
	public static void resetSession() {
		// Unlike clearCache, this leaves the request slot, paycode and trade id untouched.
		serverValue = null;
		orderId = null;
		leftDay = null;
	}

	/** 交易号：时间加随机数，每次订购一个 */
	public static String generateTradeId() {
		// Hex of the current millis plus six zero-padded hex digits from 0 to 0xFFFFFF; for millis
		// 255 and random 10 the result is "FF00000A". Two calls in the same millisecond differ
		// only by the random part.
		return Long.toHexString(System.currentTimeMillis()).toUpperCase()
				+ String.format("%06X", new Random().nextInt(0x1000000));
	}

	/** 是否为手机（有电话功能的设备） */
	public static boolean isPhone() {
		// Uses the stored context, so setContext must have run first.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/** 鉴权参数：计费点、交易号、数量、标志 */
	public static HashMap<String, String> getAuthParam() {
		// Every value is a string: count 3 becomes "3" and flag becomes "true" or "false". A null
		// paycode or trade id stays a null entry, which RequestManager.send leaves out of the
		// body.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("paycode", paycode);
		param.put("tradeid", tradeId);
		param.put("count", String.valueOf(orderCount));
		param.put("flag", String.valueOf(orderFlag));
		return param;
	}

	public static void setAppInfo(String id, String key) {
		appId = id;
		appKey = key;
	}

	public static void setParam(SdkInfo info) {
		sdkInfo = info;
	}

	/** 渠道文件中的渠道号 */
	public static void setParam(String channel) {
		channelId = channel;
	}

	public static Context getContext() { return context; }
	public static void setContext(Context ctx) { context = ctx; }
	public static String getAppId() { return appId; }
	public static String getAppKey() { return appKey; }
	public static boolean isCacheEnabled() { return cacheEnabled; }
	public static void setCacheEnabled(boolean enable) { cacheEnabled = enable; }
	public static SdkInfo getSdkInfo() { return sdkInfo; }
	public static String getChannelId() { return channelId; }
	public static void setChannelId(String id) { channelId = id; }
	public static String getImsi() { return imsi; }
	public static void setImsi(String value) { imsi = value; }
	public static String getDeviceId() { return deviceId; }
	public static void setDeviceId(String value) { deviceId = value; }
	public static String getServerValue() { return serverValue; }
	public static void setServerValue(String value) { serverValue = value; }
	public static String getPaycode() { return paycode; }
	public static void setPaycode(String value) { paycode = value; }
	public static String getTradeId() { return tradeId; }
	public static void setTradeId(String value) { tradeId = value; }
	public static Boolean isQueryByTradeId() { return queryByTradeId; }
	public static void setQueryByTradeId(Boolean value) { queryByTradeId = value; }
	public static void setOrderCount(int count) { orderCount = count; }
	public static void setOrderFlag(Boolean flag) { orderFlag = flag; }
	public static String getOrderId() { return orderId; }
	public static void setOrderId(String value) { orderId = value; }
	public static String getLeftDay() { return leftDay; }
	public static void setLeftDay(String value) { leftDay = value; }
}
