package com.gardatec.android.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.gardatec.android.util.NetController;
import com.gardatec.android.util.PendingPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Serializable;
import java.util.function.BooleanSupplier;

import stubs.server.PluginServer;

/** The server stand-in (as "plugin.server") and caller PID, registered as the service's entry does. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

	protected static final String PID = "4242";

	protected PluginServer server;

	protected final PendingPayment pending = new PendingPayment();

	@Before
	public void startServer() throws Exception {
		server = new PluginServer(0);
		System.setProperty(NetController.SERVER, server.url());
		TenpayService.pendingPayments.put(PID, pending);
		TenpayService.locks.put(PID, new Object());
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
