package mm.purchasesdk;

import java.util.HashMap;

/**
 * One listener is passed per init, query or order call. Purchase wraps it in a notifier bound to
 * that call's task and response handlers.
 */
public interface OnPurchaseListener {
	/** 申请之前回调 */
	public void onBeforeApply();

	/** 申请完成回调 */
	public void onAfterApply();

	/** 下载之前回调 */
	public void onBeforeDownload();

	/** 下载完成回调 */
	public void onAfterDownload();

	/**
	 * 初始化回调
	 * 
	 * @param statusCode
	 *            结果码
	 */
	public void onInitFinish(int statusCode);

	/**
	 * 计费回调
	 * 
	 * @param statusCode
	 *            结果码
	 * @param resultInfo
	 *            结果信息
	 */
	public void onBillingFinish(int statusCode, HashMap resultInfo);

	/** 查询回调 */
	public void onQueryFinish(int statusCode, HashMap resultInfo);

	/** 结果信息中的key */
	public static final String TRADEID = "TradeID";
	/**
	 * These keys index the resultInfo map given to onBillingFinish and onQueryFinish.
	 */
	public static final String ORDERID = "OrderId";
	public static final String PAYCODE = "Paycode";
	public static final String LEFTDAY = "LeftDay";

}
