/*
 * Unit checks for InputChecker's validators, which return 0 when an input is accepted and
 * otherwise the string resource id of the refusal message.
 */
package com.gardatec.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plug-in's input rules: each refusal is a message the app's resources hold. */
@RunWith(RobolectricTestRunner.class)
public class InputCheckerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void assertRefused(int code) {
		// getString throws for an id that is not a string resource, so this proves the code names
		// a real, non-empty message.
		assertFalse(context.getString(code).isEmpty());
	}

	@Test
	public void accountIsNumberOrEmail() {
		assertRefused(InputChecker.validateAccount(""));
		assertRefused(InputChecker.validateAccount("abc"));
		assertRefused(InputChecker.validateAccount("帐户"));
		assertEquals(0, InputChecker.validateAccount("12345678"));
		assertEquals(0, InputChecker.validateAccount("a@b.cn"));
	}

	@Test
	public void passwordHasSixPlainCharacters() {
		assertRefused(InputChecker.validatePassword(null));
		assertRefused(InputChecker.validatePassword("12345"));
		// Six characters are not enough when they are not plain: six Chinese characters are
		// refused.
		assertRefused(InputChecker.validatePassword("密码密码密码"));
		assertEquals(0, InputChecker.validatePassword("123456"));
	}

	@Test
	public void amountHasAtMostTwoDecimals() {
		assertRefused(InputChecker.validateAmount(""));
		assertRefused(InputChecker.validateAmount("x"));
		// Three decimals are refused, while a whole number and a two-decimal amount pass.
		assertRefused(InputChecker.validateAmount("1.234"));
		assertEquals(0, InputChecker.validateAmount("6"));
		assertEquals(0, InputChecker.validateAmount("6.05"));
	}

	@Test
	public void shortCodeHasFourDigits() {
		assertRefused(InputChecker.validateShortCode(""));
		assertRefused(InputChecker.validateShortCode("123"));
		assertEquals(0, InputChecker.validateShortCode("1234"));
	}
}
