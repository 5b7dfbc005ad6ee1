/*
 * Field validators. Each returns 0 when the input passes, otherwise the string resource id of the
 * first failed check, with checks run in order and break leaving the do/while(false).
 */
package com.gardatec.android.util;

import com.welviro.guess_cy.R;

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

				ret = R.string.account_empty;

				break;
			}

			// More bytes than chars under the default charset means at least one character encodes
			// to several bytes.
			if ((str.getBytes().length > str.length())){

				ret = R.string.account_no_wide_chars;

				break;
			}

			// Anything containing '@' passes. Otherwise the account must parse as a long, so
			// "12345" passes and "ab12" fails.
			if (str.indexOf('@') >= 0) {

				break;
			}

			try {
				Long.parseLong(str);
			}catch (NumberFormatException exp) {
				ret = R.string.account_invalid;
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

				ret = R.string.password_empty;

				break;
			}

			if (str.length() != str.getBytes().length) {

				ret = R.string.password_no_wide_chars;

				break;
			}

			if (str.length() < 6) {

				ret = R.string.password_too_short;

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

				ret = R.string.amount_empty;

				break;
			}

			try {
				Double.parseDouble(str);
			}catch (NumberFormatException exp) {
				ret = R.string.amount_invalid;
				break;
			}

			if (str.indexOf('.') < 0) {
				break;
			}

			// At most two digits may follow the first '.'. "12.34" has its dot at 2 >= 5 - 3 and
			// passes, while "12.345" has it at 2 < 6 - 3 and fails.
			if (str.indexOf('.') >= str.length() - 3) {
				break;
			}

			ret = R.string.amount_invalid;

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

				ret = R.string.verify_code_empty;

				break;
			}

			if (str.length() < 4) {

				ret = R.string.verify_code_too_short;

				break;
			}

		} while (false);

		return ret;
	}

}
