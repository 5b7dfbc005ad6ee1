/*
 * Drives the recharge screens on the PluginTestBase fixture: the charge menu's three rows and
 * their request codes, and the quick-bank screen's bank choices, input checks, server limit,
 * certificate rule and custom keyboard. The ydt helper builds a quick-bank screen with a login in
 * place. The charge helper presses the charge button and then calls answered, so every toast or
 * dialog is read only after the screen has handled its reply. The payment tests also use pick to
 * choose from a label's dialog.
 */
package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.view.MyKeyboard;
import com.gardatec.android.view.TenpayInputLable;
import com.welviro.guess_cy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The charge menu, the quick-bank recharge with its keyboard, and the phone-card recharge. */
public class RechargeTest extends PluginTestBase {

	/**
	 * Built once and shared by every test; only the action matters, and the time and coordinates
	 * are zero.
	 */
	private static final MotionEvent DOWN = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
	private static final MotionEvent UP = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);

	/** Picks choice i in the label's dialog. */
	static void pick(TenpayInputLable label, int i) {
		// The label opens its choice dialog on touch-up, so the latest alert dialog is the label's
		// own.
		label.onTouchEvent(UP);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private RechargeYdtActivity ydt(String amount, String password) throws Exception {
		// Only fills in a missing login, so a test that set its own login, such as a certificate
		// user, keeps it.
		if (pending.getLogin() == null) {
			pending.setLogin(new Cl_Login());
		}
		RechargeYdtActivity screen = open(RechargeYdtActivity.class, "money", amount);
		answered(screen);
		screen.passwordInput.setText(password);
		return screen;
	}

	private static void charge(RechargeYdtActivity screen) throws Exception {
		screen.chargeButton.performClick();
		answered(screen);
	}

	@Test
	public void menuOpensEachScreenAndClosesOnOk() {
		RechargeActivity menu = open(RechargeActivity.class, "money", "6.00");
		ListView list = menu.findViewById(R.id.view_line);
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 is the phone-card row; its text and its left drawable come from the adapter's
		// view.
		TextView row = (TextView) list.getAdapter().getView(2, null, list);
		assertEquals("充值卡充值", row.getText().toString());
		assertNotNull(row.getCompoundDrawables()[0]);
		Class<?>[] screens = { RechargeYdtActivity.class, RechargeBankActivity.class, RechargePhoneCardActivity.class };
		ShadowActivity.IntentForResult next = null;
		// Row i must start screens[i] with request code i and pass the caller's pid and the menu's
		// money through unchanged.
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, i, i);
			next = shadowOf(menu).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), next.intent.getComponent().getClassName());
			assertEquals(i, next.requestCode);
			assertEquals(PID, next.intent.getStringExtra("CallingPid"));
			assertEquals("6.00", next.intent.getStringExtra("money"));
		}
		// Only RESULT_OK from the child closes the menu; a cancel leaves it open for another
		// choice.
		shadowOf(menu).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
		assertFalse(menu.isFinishing());
		shadowOf(menu).receiveResult(next.intent, Activity.RESULT_OK, null);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void banksLoadAndAPickHintsItsLimit() throws Exception {
		RechargeYdtActivity screen = ydt(null, "");
		assertEquals(3, screen.bankSelector.getChoices().length);
		// Before any pick, the hint shows the default bank's limit, formatted from 500000; picking
		// row 1 switches it to that bank's 100000.
		assertTrue(screen.amountInput.getHint().toString().contains(CommonUtils.formatFenAsYuan("500000")));
		pick(screen.bankSelector, 1);
		assertEquals("工商银行", screen.bankSelector.getText().toString());
		assertTrue(screen.amountInput.getHint().toString().contains(CommonUtils.formatFenAsYuan("100000")));
	}

	@Test
	public void inputsAreCheckedAndTheServerLimitApplies() throws Exception {
		RechargeYdtActivity screen = ydt("20", "123");
		// The three-character password is refused first, even though the amount 20 is valid.
		charge(screen);
		assertEquals(screen.getString(2131099687), toast());
		screen.passwordInput.setText("123456");
		screen.amountInput.setText("");
		charge(screen);
		assertEquals(screen.getString(2131099783), toast());
		screen.amountInput.setText("1.234");
		charge(screen);
		assertEquals(screen.getString(2131099784), toast());
		// 5000.01 passes the two-decimal rule but is just over the default limit of 500000 fen,
		// which is 5000.00 yuan. The refusal therefore comes back from the server as a dialog, not
		// a toast, and the inputs stay unlocked for editing.
		screen.amountInput.setText("5000.01");
		charge(screen);
		assertEquals("充值金额超过银行单笔限额", dialogMessage());
		assertFalse(screen.inputLocked);
	}

	@Test
	public void certUsersNeedTheirCertId() throws Exception {
		Cl_Login login = new Cl_Login();
		login.is_certuser = "1";
		login.cert_list = "C1";
		pending.setLogin(login);
		// A certificate user whose key file is absent gets a dialog, and the keyboard is hidden.
		RechargeYdtActivity screen = ydt("20", "123456");
		charge(screen);
		assertEquals(screen.getString(2131099880), dialogMessage());
		assertEquals(View.GONE, screen.keyboard.getVisibility());

		// An empty C1.key under files/certs, named after cert_list, is enough: its presence lets
		// the second charge go on and send the certificate id as cn.
		File certs = new File(screen.getFilesDir(), "certs");
		certs.mkdirs();
		Files.write(new File(certs, "C1.key").toPath(), new byte[0]);
		charge(screen);
		assertEquals("C1", server.requests.get("cl_ydtchong_sndsms").get("cn"));
	}

	private static void press(MyKeyboard keyboard, int id) {
		View key = keyboard.findViewById(id);
		keyboard.onTouch(key, DOWN);
		keyboard.onTouch(key, UP);
	}

	@Test
	public void keyboardTypesShiftsSwitchesSetsDeletesAndHides() throws Exception {
		RechargeYdtActivity screen = ydt(null, "");
		MyKeyboard keyboard = screen.keyboard;
		screen.passwordInput.performClick();
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		TextView preview = screen.findViewById(R.id.ydt_preview);
		// While a key is held down, its preview shows the lower-case letter; releasing the key
		// hides the preview.
		keyboard.onTouch(keyboard.findViewById(R.id.txt_total), DOWN);
		assertEquals("w", preview.getText().toString());
		assertFalse(((TextView) keyboard.findViewById(R.id.txt_total)).isAllCaps());
		keyboard.onTouch(keyboard.findViewById(R.id.txt_total), UP);
		assertEquals(View.GONE, preview.getVisibility());
		// Nine presses leave four characters, so the sequence mixes typing with shift and other
		// non-typing keys; only the final text is asserted.
		press(keyboard, R.id.key_20);
		press(keyboard, R.id.img_total_icon);
		press(keyboard, R.id.key_29);
		press(keyboard, R.id.img_total_icon);
		press(keyboard, R.id.key_20);
		press(keyboard, R.id.key_11);
		press(keyboard, R.id.key_28);
		press(keyboard, R.id.key_29);
		press(keyboard, R.id.img_total_icon);
		assertEquals("wQ1q", screen.passwordInput.getText().toString());
		press(keyboard, R.id.key_31);
		assertEquals(View.GONE, keyboard.getVisibility());
	}

}
