package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatec.android.util.NetController;
import com.gardatec.android.util.PendingPayment;
import com.welviro.guess_cy.R;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.PluginServer;

/**
 * The server stand-in (as "plugin.server") and caller PID, registered as the service's entry does
 * (with the order ORDER), and the way in from the entry through the start and login screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

	protected static final String PID = "4242";

	protected PluginServer server;

	protected static final Map<String, String> ORDER = Map.of("order_id", "ORD1", "title", "金币");

	protected final PendingPayment pending = new PendingPayment();

	/** What TenpayService's entry returned to the caller. */
	protected final String[] result = new String[1];

	@Before
	public void startServer() throws Exception {
		server = new PluginServer(0);
		System.setProperty(NetController.SERVER, server.url());
		TenpayService.pendingPayments.put(PID, pending);
		TenpayService.locks.put(PID, new Object());
		TenpayService.orderParams.put(PID, new HashMap<>(ORDER));
		server.accounts.put("10001", "secret1");
	}

	/** Calls the service's entry for the order and money on a caller thread, as the charge dialog does. */
	protected StartActivity pay(Map<String, String> order, String money) throws InterruptedException {
		ShadowBinder.setCallingPid(Integer.parseInt(PID));
		TenpayService.Entry entry = (TenpayService.Entry) Robolectric.setupService(TenpayService.class).onBind(null);
		result[0] = null;
		new Thread(() -> {
			try {
				result[0] = entry.pay(order, money);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}).start();
		return next(StartActivity.class);
	}

	/** Sends the login screen's form as 10001 and waits for the answer. */
	protected static void submitLogin(LoginActivity screen) throws InterruptedException {
		((TextView) screen.findViewById(R.id.account)).setText("10001");
		((TextView) screen.findViewById(R.id.password)).setText("secret1");
		screen.findViewById(R.id.submit).performClick();
		answered(screen);
	}

	/** Logs in as 10001 on the login screen and returns the order details it opens. */
	protected static PayCenterDetailActivity login(LoginActivity screen) throws InterruptedException {
		submitLogin(screen);
		return next(PayCenterDetailActivity.class);
	}

	/** Starts paying the order ORDER of 6.00 from the entry: 登录 on the start screen opens the login. */
	protected LoginActivity payToLogin() throws InterruptedException {
		pay(ORDER, "6.00");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		return next(LoginActivity.class);
	}

	protected PayCenterDetailActivity payAndLogin() throws InterruptedException {
		return login(payToLogin());
	}

	/** 确定 on the order details opens the charge menu. */
	protected static RechargeActivity confirm(PayCenterDetailActivity details) throws InterruptedException {
		details.findViewById(R.id.detail_confirm).performClick();
		assertTrue(details.isFinishing());
		return next(RechargeActivity.class);
	}

	/** Row i of the charge menu opens its screen. */
	protected static <T extends Activity> T row(RechargeActivity menu, int i, Class<T> screen) throws InterruptedException {
		((ListView) menu.findViewById(R.id.view_line)).performItemClick(null, i, i);
		return next(screen);
	}

	/** Quick bank on the menu: the banks load, password 123456 asks for the SMS code of the amount. */
	protected static RechargeYdtActivity quickBank(RechargeActivity menu) throws InterruptedException {
		RechargeYdtActivity ydt = row(menu, 0, RechargeYdtActivity.class);
		answered(ydt);
		ydt.passwordInput.setText("123456");
		ydt.chargeButton.performClick();
		return ydt;
	}

	/** Types a code into an SMS code page (ExecYdt, GetCert) and submits it. */
	protected static void submitCode(NetBaseActivity screen, String code) throws InterruptedException {
		((TextView) screen.findViewById(R.id.txt_downinfo)).setText(code);
		screen.findViewById(R.id.txt_downprogress).performClick();
		answered(screen);
	}

	/** The order's token, as the login stored it for the caller. */
	protected static String token() {
		return TenpayService.orderParams.get(PID).get("token_id");
	}

	/** The success page's 完成 hands the caller "0" with its order and callback. */
	protected void succeeds() throws Exception {
		next(PaySuccessActivity.class).findViewById(R.id.success_finish).performClick();
		JSONObject json = callerResult();
		assertEquals("0", json.getString("statusCode"));
		assertEquals("ORD1", json.getString("result"));
		assertTrue(json.getString("callback_url").startsWith(server.url() + "/notify?id="));
	}

	/** The caller's result once the entry has returned it. */
	protected JSONObject callerResult() throws Exception {
		await(() -> result[0] != null);
		return new JSONObject(result[0]);
	}

	/** Builds the screen that was started next (waiting for it), checking its class. */
	protected static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
		Intent[] intent = new Intent[1];
		await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent[0]).setup().get();
	}

	/** Hands a finished screen's result to the screen that started it, as Android does. */
	protected static void returned(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(NetController.SERVER);
		TenpayService.pendingPayments.clear();
		TenpayService.orderParams.clear();
		TenpayService.locks.clear();
		TenpayService.results.clear();
	}

	/** Starts a screen by intent with CallingPid and the extras (name, String or Boolean value). */
	protected static <T extends Activity> T open(Class<T> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("CallingPid", PID);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (answers come on it). */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Waits until the screen's request was answered and handled. */
	protected static void answered(NetBaseActivity screen) throws InterruptedException {
		await(() -> screen.progress == null);
	}

	protected static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks a button (DialogInterface.BUTTON_*) of the latest dialog. */
	protected static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static boolean back(Activity activity) {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
