/*
 * Exercises the engine entry points XYAdManagerAndroid.goPayment and goAppWall against local
 * servers and the plug-in service, from the charge dialog to each channel's final result text.
 * goPayment shows a DZChargeDlg once the main looper is idled, and each channel button then works
 * through its own screens. The test polls with until, idling the main looper, until the dialog's
 * result line leaves its waiting text. The offer-wall test sets the walls' static point counters
 * and reads the credited total back from NativeGame.
 */
package com.welviro.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.app.AlixService;
import com.alipay.android.app.Cashier;
import com.alipay.android.app.LoadingDialog;
import com.doumob.wall.WinsCredit;
import com.gardatec.android.service.LoginActivity;
import com.gardatec.android.service.StartActivity;
import com.gardatec.android.service.TenpayService;
import com.samsoft.facade.CMainApp;
import com.welviro.guess_cy.R;
import com.welviro.social.DZChargeDlg;

import cn.domob.offer.wall.data.DomobOfferWallManager;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mm.purchasesdk.request.RequestManager;
import mm.purchasesdk.ui.PaymentPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.NativeGame;
import stubs.server.BillingServer;
import stubs.server.CashierServer;

/** The engine's goPayment and goAppWall, through the charge dialog's channels and the offer walls. */
@RunWith(RobolectricTestRunner.class)
public class ChargeAndWallTest {

	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * DZChargeDlg keeps a static showing flag, and goPayment adds no second dialog while one is
	 * up, so a dialog left over from one test would block the next.
	 */
	@After
	public void closeTheDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof DZChargeDlg) {
				dialog.dismiss();
			}
		}
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Polls every 5 ms for up to 10 s, idling the main looper each time, because the channels
		// wait on servers that answer outside the main looper.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private DZChargeDlg charge() {
		// goPayment takes the current activity, and its dialog appears only after the looper is
		// idled, so idling must come before the latest dialog is read.
		CMainApp.setCurActivity(act);
		XYAdManagerAndroid.goPayment(6.0f);
		shadowOf(Looper.getMainLooper()).idle();
		return (DZChargeDlg) ShadowDialog.getLatestDialog();
	}

	private static String result(DZChargeDlg dlg) {
		return ((TextView) dlg.findViewById(R.id.charge_result)).getText().toString();
	}

	/**
	 * Depth-first search for the first TextView whose text or hint equals text, used for views
	 * without ids; returns null when nothing matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && (text.contentEquals(((TextView) v).getText()) || text.equals(String.valueOf(((TextView) v).getHint())))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void goPaymentShowsTheDialogOnceAndCancelClosesIt() {
		DZChargeDlg dlg = charge();
		assertTrue(dlg.isShowing() && DZChargeDlg.isDialogShowing());
		assertEquals("充值 6.00 元，请选择支付方式", ((TextView) dlg.findViewById(R.id.charge_money)).getText().toString());
		// A second goPayment while the dialog is showing adds no dialog.
		XYAdManagerAndroid.goPayment(6.0f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		dlg.findViewById(R.id.charge_cancel).performClick();
		assertFalse(dlg.isShowing() || DZChargeDlg.isDialogShowing());
	}

	@Test
	public void purchaseChannelOrdersThePaycodeForTheAmount() throws Exception {
		BillingServer server = new BillingServer(0);
		server.putItem("30000002", "金币", "6.00");
		// Points the purchase SDK at the local BillingServer through a system property; the
		// registered item is priced at 6.00 to match the charge.
		System.setProperty(RequestManager.SERVER, server.url());
		TelephonyManager tm = act.getSystemService(TelephonyManager.class);
		// The purchase request needs a subscriber id and a device id, so both are set on the
		// TelephonyManager shadow.
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");
		DZChargeDlg dlg = charge();
		dlg.findViewById(R.id.charge_mm).performClick();
		// Waits until the payment popup is the latest dialog and its window is attached, so its
		// views can be searched.
		until(() -> ShadowDialog.getLatestDialog() instanceof PaymentPopup
				&& ShadowDialog.getLatestDialog().getWindow().getDecorView().isAttachedToWindow());
		Dialog popup = ShadowDialog.getLatestDialog();
		// Posts the cancel click to the popup's own handler and waits at most 5 s, so the click
		// runs on the thread that owns the popup's views.
		FutureTask<Void> cancel = new FutureTask<>(find(popup.getWindow().getDecorView(), "取消")::performClick, null);
		popup.getWindow().getDecorView().getHandler().post(cancel);
		cancel.get(5, TimeUnit.SECONDS);
		until(() -> result(dlg).startsWith("支付未完成"));
		// The SDK's cancel comes back as the failure text, followed by its own message.
		assertEquals("支付未完成：订购取消: 用户取消了付费", result(dlg));
		server.stop();
	}

	@Test
	public void cashierChannelPaysWhenTheOrderIsMarkedPaid() throws Exception {
		CashierServer server = new CashierServer(0);
		System.setProperty(AlixService.SERVER_SETTING, server.url());
		// The order is marked paid in advance by its query fields, so the cashier run ends in
		// success.
		server.markPaid("subject=游戏金币&amount=6.0");
		DZChargeDlg dlg = charge();
		dlg.findViewById(R.id.charge_alipay).performClick();
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(act.getApplication()).getNextStartedActivity()) != null);
		// Robolectric records started activities without launching them, so the cashier screen is
		// built from the intent the channel fired.
		Cashier cashier = Robolectric.buildActivity(Cashier.class, started[0]).setup().get();
		View form = cashier.findViewById(R.id.appCount);
		((EditText) find(form, "卡号")).setText("6222020200001234");
		((EditText) find(form, "支付密码")).setText("123456");
		find(form, "余额付款").performClick();
		// Each step is recognised by the title in appDetail: the card form, then the SMS page,
		// then the result page.
		until(() -> ((TextView) cashier.findViewById(R.id.appDetail)).getText().toString().equals("短信验证"));
		((EditText) find(cashier.findViewById(R.id.appCount), "短信验证码")).setText("123456");
		cashier.findViewById(R.id.downprogress).performClick();
		// Waits past the loading dialog for the real alert, whose positive button leads to the
		// result page.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof LoadingDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ((TextView) cashier.findViewById(R.id.appDetail)).getText().toString().equals("付款结果"));
		find(cashier.findViewById(R.id.appCount), "完成").performClick();
		until(() -> !result(dlg).equals("正在支付…"));
		assertEquals("支付成功", result(dlg));
		server.stop();
	}

	@Test
	public void pluginChannelHandsBackTheScreensResult() throws Exception {
		Application app = act.getApplication();
		// A bind to TenpayService gets the binder of a real service instance, so the plug-in
		// channel talks to the service in process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TenpayService.class),
				Robolectric.buildService(TenpayService.class).create().get().onBind(null));
		DZChargeDlg dlg = charge();
		dlg.findViewById(R.id.charge_tenpay).performClick();
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The float 6.0f reaches the plug-in as the string 6.0.
		assertEquals("6.0", started[0].getStringExtra("money"));
		// The start and login screens are built from the intents they were started with; the start
		// dialog's positive button leads to login.
		Robolectric.buildActivity(StartActivity.class, started[0]).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Backing out of login and confirming ends the payment, and the dialog then shows
		// charge_failed filled in with the plug-in's message.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> !result(dlg).equals("正在支付…"));
		assertEquals(app.getString(R.string.charge_failed, app.getString(2131099669)), result(dlg));
	}

	@Test
	public void goAppWallAlternatesTheWallsAndCreditsTheirPoints() {
		CMainApp.setCurActivity(act);
		int before = NativeGame.total(0);
		// The two walls hold 30 and 12 points. The first call credits the first wall's 30 and
		// zeroes it; the second opens the other wall once and credits its 12, for 42 in total.
		DomobOfferWallManager.mPoints = 30;
		WinsCredit.mCredit = 12;
		XYAdManagerAndroid.goAppWall();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, DomobOfferWallManager.mPoints);
		assertEquals(before + 30, NativeGame.total(0));
		XYAdManagerAndroid.goAppWall();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, WinsCredit.mOpened);
		assertEquals(0, WinsCredit.mCredit);
		assertEquals(before + 42, NativeGame.total(0));
	}
}
