package com.gardatec.android.util;

/**
 * 输入框的检查类
 */
public final class InputChecker {

	/**
	 * 帐户检查
	 * 
	 * @param str 帐户输入内容
	 * @return 检查结果
	 */
	public static int validateAccount(String str) {

		int ret = 0;

		do {

			if (str == null || "".equals(str)) {

				ret = 2131099684;

				break;
			}

			if ((str.getBytes().length > str.length())){

				ret = 2131099685;

				break;
			}

			if (str.indexOf('@') >= 0) {

				break;
			}

			try {
				Long.parseLong(str);
			}catch (NumberFormatException exp) {
				ret = 2131099689;
			}

		} while (false);

		return ret;
	}

	/**
	 * 密码检查
	 * 
	 * @param str 密码输入框内容
	 * @return 	检查结果
	 */
	public static int validatePassword(String str) {

		int ret = 0;

		do {

			if (str == null || "".equals(str)) {

				ret = 2131099686;

				break;
			}

			if (str.length() != str.getBytes().length) {

				ret = 2131099688;

				break;
			}

			if (str.length() < 6) {

				ret = 2131099687;

				break;
			}

		} while (false);

		return ret;
	}

	/**
	 * 金额检查
	 * 
	 * @param str 金额输入框的内容
	 * @return 	检查结果
	 */
	public static int validateAmount(String str) {

		int ret = 0;

		do {

			if (str == null || "".equals(str)) {

				ret = 2131099783;

				break;
			}

			try {
				Double.parseDouble(str);
			}catch (NumberFormatException exp) {
				ret = 2131099784;
				break;
			}

			if (str.indexOf('.') < 0) {
				break;
			}

			if (str.indexOf('.') >= str.length() - 3) {
				break;
			}

			ret = 2131099784;

		} while (false);

		return ret;
	}

	/**
	 * 短信验证码检查
	 * 
	 * @param str	短信验证码输入框内容
	 * @return	检查结果
	 */
	public static int validateShortCode(String str) {

		int ret = 0;

		do {

			if (str == null || "".equals(str)) {

				ret = 2131099691;

				break;
			}

			if (str.length() < 4) {

				ret = 2131099690;

				break;
			}

		} while (false);

		return ret;
	}

}
