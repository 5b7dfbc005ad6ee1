/*
 * Static table of status codes, each with a description and a reason, plus one shared current
 * code. getDescription and getReason both scan the table linearly through find, which returns
 * column 1 or 2 of the first row whose code matches. An unknown code yields a fallback; the reason
 * fallback also includes the code itself, for example 999.
 */
package mm.purchasesdk;

/**
 * 状态码：当前请求的状态码，以及每个状态码的意义（description）与原因（reason）。
 * 1xx/2xx/4xx 由 SDK 给出，120-123 为计费服务器的应答。
 */
public class PurchaseCode {

	private static int statusCode = 0;

	/** {状态码, 意义, 原因} */
	private static final Object[][] CODES = {
		{100, "初始化成功", "计费服务器已受理应用信息"},
		{101, "查询成功", "该计费点已订购"},
		{102, "订购成功", "扣费成功，订单已生成"},
		{104, "已订购", "该交易已订购，无需重复付费"},
		{110, "请求失败", "网络不可用"},
		{111, "请求失败", "没有可用的SIM卡"},
		{112, "请求失败", "AppID、AppKey或渠道号无效"},
		{113, "网络错误", "计费服务器未设置或连接失败"},
		{114, "请求失败", "设备不是手机，不支持计费"},
		{115, "网络错误", "计费服务器应答超时"},
		{120, "请求失败", "会话无效，请重新初始化"},
		{121, "订购失败", "计费点不存在"},
		{122, "未订购", "该计费点未订购"},
		{123, "订购失败", "扣费失败，未付费"},
		{200, "初始化失败", "渠道文件缺失或为空"},
		{210, "初始化失败", "身份SDK：初始化参数无效"},
		{211, "初始化失败", "身份SDK：读取IMSI失败"},
		{212, "初始化失败", "身份SDK：读取设备号失败"},
		{213, "初始化失败", "身份SDK：初始化未完成"},
		{214, "初始化失败", "身份SDK异常"},
		{240, "需要付费", "该计费点需付费订购"},
		{403, "订购取消", "用户取消了付费"},
		{404, "订购失败", "验证码错误"},
	};

	public static int getStatusCode() {
		return statusCode;
	}

	public static void setStatusCode(int code) {
		statusCode = code;
	}

	/** 状态码的意义 */
	public static String getDescription(int code) {
		return find(code, 1, "未知状态");
	}

	/** 状态码的原因 */
	public static String getReason(int code) {
		return find(code, 2, "未知的状态码 " + code);
	}

	private static String find(int code, int column, String unknown) {
		for (Object[] row : CODES) {
			// row[0] is an autoboxed Integer, so the cast and unboxing compare codes by value, not
			// by identity.
			if ((Integer) row[0] == code) {
				return (String) row[column];
			}
		}
		return unknown;
	}
}
