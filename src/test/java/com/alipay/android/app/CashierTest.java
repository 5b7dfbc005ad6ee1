package com.alipay.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviro.guess_cy.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CashierServer;

/** Payments driven from AlixService's entry against the stand-in cashier server. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest {

	private static final String ORDER = "subject=成语包&amount=6";
	private final Application app = RuntimeEnvironment.getApplication();
	private CashierServer server;
	private Cashier cashier;
	private volatile String result;

	@Before
	public void startServer() throws Exception {
		server = new CashierServer(0);
		System.setProperty(AlixService.SERVER_SETTING, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void open() throws Exception {
		AlixService.pay(app, ORDER, (ok, status) -> result = ok + " " + status);
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		cashier = Robolectric.buildActivity(Cashier.class, started[0]).setup().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(ViewGroup group, Predicate<View> match) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (match.test(v)) return (T) v;
			View inner = v instanceof ViewGroup ? find((ViewGroup) v, match) : null;
			if (inner != null) return (T) inner;
		}
		return null;
	}

	private <T extends View> T text(String s) {
		return find(cashier.findViewById(R.id.appCount), v -> v instanceof TextView
				&& (s.equals(((TextView) v).getText().toString()) || s.equals(String.valueOf(((TextView) v).getHint()))));
	}

	private String title() {
		return ((TextView) cashier.findViewById(R.id.appDetail)).getText().toString();
	}

	/** Runs action and waits for a server dialog (not the loading one) to show. */
	private AlertDialog dialogAfter(Runnable action) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != before && d != null && d.isShowing() && !(d instanceof LoadingDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void next() throws Exception {
		((EditText) text("卡号")).setText("6222020200001234");
		((EditText) text("支付密码")).setText("123456");
		text("余额付款").performClick();
		until(() -> title().equals("短信验证"));
	}

	private AlertDialog sms(String code) throws Exception {
		((EditText) text("短信验证码")).setText(code);
		return dialogAfter(() -> cashier.findViewById(R.id.downprogress).performClick());
	}

	private void ends(String expected) throws Exception {
		until(() -> result != null);
		assertEquals(expected, result);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void firstScreenShowsEveryCell() throws Exception {
		open();
		assertEquals("付款", title());
		assertTrue(cashier.findViewById(R.id.appCount).isShown() && !cashier.findViewById(R.id.message).isShown());
		assertEquals("请填写卡号和支付密码", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertNotNull(((TextView) text("成语包")).getCompoundDrawables()[0]);
		EditText card = text("卡号");
		card.setText("123456789");
		assertEquals("1234 5678 9", card.getText().toString());
		assertNotNull(text("支付密码"));
		Button combo = cashier.findViewById(R.id.ll_footer);
		AlertDialog choice = dialogAfter(combo::performClick);
		shadowOf(choice).clickOnItem(1);
		assertEquals("信用卡", combo.getText().toString());
		for (String s : new String[] {"下一步", "余额付款", "红包付款", "快捷付款"})
			assertEquals(R.id.txt_downprogress, text(s).getId());
		CheckBox agree = text("同意付款协议");
		CheckedTextView remember = text("记住卡号");
		assertTrue(agree.isChecked() && !remember.isChecked());
		remember.performClick();
		assertTrue(remember.isChecked());
		assertEquals(1f, ((LinearLayout.LayoutParams) text("单笔限额").getLayoutParams()).weight, 0f);
		assertNotNull(((ImageView) cashier.findViewById(R.id.adview_tips)).getDrawable());
		assertNotNull(((ImageView) find(cashier.findViewById(R.id.appCount),
				v -> v instanceof ImageView && v.getId() == View.NO_ID)).getDrawable());
		assertEquals("已开通快捷付款", ((TextView) cashier.findViewById(R.id.image_icon)).getText().toString());
		assertEquals(R.id.ad_container, text("付款帮助").getId());
		View expanded = cashier.findViewById(R.id.text_name), collapsed = cashier.findViewById(R.id.linear_content);
		assertTrue(expanded.getVisibility() == View.VISIBLE && collapsed.getVisibility() == View.GONE);
		expanded.performClick();
		assertTrue(expanded.getVisibility() == View.GONE && collapsed.getVisibility() == View.VISIBLE);
		collapsed.performClick();
		assertEquals(View.VISIBLE, expanded.getVisibility());
		shadowOf(app).checkActivities(true); // no stock browser here, only another app that views links
		Intent help = new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "/help"));
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = viewer.activityInfo.name = "viewer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(help, viewer);
		text("付款帮助").performClick();
		assertEquals(help.getData(), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void submitChecksRequiredFieldsThenSendsTheMergedReply() throws Exception {
		open();
		AlertDialog invalid = dialogAfter(() -> cashier.findViewById(R.id.downprogress).performClick());
		assertEquals("输入有误", shadowOf(invalid).getTitle().toString());
		assertEquals("卡号不能为空", shadowOf(invalid).getMessage().toString());
		text("记住卡号").performClick();
		shadowOf(dialogAfter(cashier.findViewById(R.id.ll_footer)::performClick)).clickOnItem(1);
		next();
		JSONObject reply = new JSONObject(server.lastReply());
		assertEquals("6222020200001234", reply.getString("cardNo"));
		assertEquals("123456", reply.getString("pwd"));
		assertEquals("pay", reply.getString("code"));
		assertEquals("balance", reply.getString("channel"));
		assertEquals("credit", reply.getString("cardType"));
		assertEquals("1", reply.getString("term"));
		assertEquals("yes", reply.getString("agree"));
		assertEquals("yes", reply.getString("remember"));
		assertTrue(!reply.has("ALIXSCREEN") && reply.has("prefix"));
		assertNotNull(text("验证码已发送至尾号 1234 的卡所绑手机"));
	}

	@Test
	public void dialogsThenUnpaidEnd() throws Exception {
		open();
		next();
		AlertDialog notice = sms("12");
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ((EditText) text("短信验证码")).getText().length() == 0);
		AlertDialog confirm = sms("123456");
		assertEquals("放弃", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("短信验证", title());
		sms("123456").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> title().equals("付款结果"));
		cashier.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("付款结果", title());
		assertNotNull(text("付款未完成"));
		text("完成").performClick();
		ends("false 4000");
	}

	@Test
	public void paidWhenTheTestMarksTheOrder() throws Exception {
		server.markPaid(ORDER);
		open();
		next();
		sms("123456").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> title().equals("付款结果"));
		text("完成").performClick();
		ends("true 9000");
	}

	@Test
	public void exitButtonCancels() throws Exception {
		open();
		next();
		sms("123456").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ends("false 6001");
	}

	@Test
	public void backReturnsThenAsksThenCancels() throws Exception {
		open();
		next();
		cashier.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("付款", title());
		AlertDialog ask = dialogAfter(() -> cashier.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals("确定放弃本次付款吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ends("false 6001");
	}
}
