package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.welviro.guess_cy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login (checks, server answer, remembered accounts), register and feedback. */
public class AccountScreensTest extends PluginTestBase {

	private static void type(android.app.Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Fills and sends the login form, waits for the answer. */
	private static void login(LoginActivity screen, String account, String password) throws InterruptedException {
		type(screen, R.id.account, account);
		type(screen, R.id.password, password);
		screen.findViewById(R.id.submit).performClick();
		answered(screen);
	}

	private static Intent choose(int button) {
		StartActivity start = open(StartActivity.class, "money", "6.00");
		clickDialog(button);
		assertTrue(start.isFinishing());
		return started(start);
	}

	@Test
	public void startOfflineReturnsTheAlert() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		open(StartActivity.class);
		assertEquals(app.getString(R.string.network_unavailable), dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("66200000", new JSONObject(TenpayService.results.get(PID)).getString("statusCode"));
	}

	@Test
	public void startOffersLoginRegisterAndSwitchingAccount() throws Exception {
		Intent login = choose(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("6.00", login.getStringExtra("money"));
		assertEquals(PID, login.getStringExtra("CallingPid"));
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(RegisterActivity.class.getName(), choose(DialogInterface.BUTTON_NEUTRAL).getComponent().getClassName());
	}

	@Test
	public void loginChecksAccountAndPasswordFirst() throws Exception {
		LoginActivity screen = open(LoginActivity.class);
		String[][] cases = { { "", "secret1" }, { "abc", "secret1" }, { "10001", "123" } };
		int[] refusals = { R.string.account_empty, R.string.account_invalid, R.string.password_too_short };
		for (int i = 0; i < cases.length; i++) {
			login(screen, cases[i][0], cases[i][1]);
			assertEquals(screen.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
		}
		assertNull(server.requests.get("cl_login"));
	}

	@Test
	public void loginRefusesAWrongPassword() throws Exception {
		LoginActivity screen = open(LoginActivity.class, "money", "6.00");
		login(screen, "10001", "secret2");
		assertEquals("帐号或密码错误", dialogMessage());
		assertNull(pending.getLogin());
	}

	@Test
	public void rememberedAccountIsOfferedPickedAndDeleted() throws Exception {
		server.accounts.put("a@b.com", "secret1");
		LoginActivity first = open(LoginActivity.class, "money", "6.00");
		first.rememberAccountBox.setChecked(true);
		first.rememberPasswordBox.setChecked(true);
		login(first, "a@b.com", "secret1");
		next(PayCenterDetailActivity.class);
		assertTrue(first.isFinishing());

		LoginActivity screen = open(LoginActivity.class);
		assertTrue(screen.passwordInput.getText().toString().isEmpty());
		screen.findViewById(R.id.account_list).performClick();
		ShadowDialog.getLatestDialog().findViewById(0).performClick();
		await(() -> screen.passwordInput.getText().toString().equals("secret1"));
		assertEquals("a@b.com", screen.accountInput.getText().toString());
		assertTrue(screen.rememberAccount && screen.rememberPasswordBox.isChecked());

		screen.findViewById(R.id.account_list).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		list.findViewById(1).performClick();
		assertFalse(list.isShowing());
		assertTrue(dialogMessage().endsWith("\na@b.com"));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.accountList.isEmpty());
		assertFalse(screen.accountPrefs.contains("a@b.com"));
		assertEquals("", screen.accountInput.getText().toString());
	}

	@Test
	public void registerAfterAnEarlierLoginAddsTheAccountOnceThenLogsIn() throws Exception {
		login(open(LoginActivity.class, "money", "6.00"));
		RegisterActivity screen = open(RegisterActivity.class, "money", "6.00");
		type(screen, R.id.account, "a@b.com");
		type(screen, R.id.password, "secret1");
		screen.findViewById(R.id.submit).performClick();
		answered(screen);
		assertEquals("secret1", server.accounts.get("a@b.com"));
		Intent login = started(screen);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("6.00", login.getStringExtra("money"));

		screen.findViewById(R.id.submit).performClick();
		answered(screen);
		assertEquals("该帐号已被注册", dialogMessage());
	}

	@Test
	public void feedbackAfterAnEarlierLoginWasSwitchedOffChecksThenSends() throws Exception {
		login(open(LoginActivity.class, "money", "6.00"));
		pending.cancel();
		SuggestActivity screen = open(SuggestActivity.class);
		String[][] cases = { { "", "x", "" }, { "主题", "", "" }, { "主题", "内容", "138" } };
		int[] refusals = { R.string.suggest_subject_empty, R.string.suggest_content_empty, R.string.suggest_phone_invalid };
		for (int i = 0; i < cases.length; i++) {
			type(screen, R.id.subject, cases[i][0]);
			type(screen, R.id.content, cases[i][1]);
			type(screen, R.id.phone, cases[i][2]);
			screen.findViewById(R.id.submit).performClick();
			assertEquals(screen.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
		}
		assertNull(server.requests.get("cl_suggest"));

		type(screen, R.id.phone, "13812345678");
		screen.findViewById(R.id.submit).performClick();
		answered(screen);
		assertEquals("内容", server.suggestions.get(0).get("content"));
		assertEquals("13812345678", server.suggestions.get(0).get("mobile"));
		assertTrue(screen.isFinishing());
	}
}
