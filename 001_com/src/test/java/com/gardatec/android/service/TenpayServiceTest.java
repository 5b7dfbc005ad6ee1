package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The service's entry blocks until a screen hands back the result; the request path reaches the server. */
public class TenpayServiceTest extends PluginTestBase {

	@Test
	public void entryWaitsForTheSuccessScreen() throws Exception {
		TenpayService.Entry entry = (TenpayService.Entry) Robolectric.setupService(TenpayService.class).onBind(null);
		Map<String, String> order = new HashMap<>();
		order.put("order_id", "ORD1");
		AtomicReference<String> result = new AtomicReference<>();
		Thread caller = new Thread(() -> {
			try {
				result.set(entry.pay(order, "6.00"));
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		caller.start();
		Intent[] start = new Intent[1];
		await(() -> (start[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("com.gardatec.android.service.StartActivity", start[0].getComponent().getClassName());
		assertEquals("6.00", start[0].getStringExtra("money"));
		String pid = start[0].getStringExtra("CallingPid");
		TenpayService.pendingPayments.get(pid).setCallbackUrl("http%3A%2F%2Fshop%2Fdone%3Fa%3D1");

		PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class,
				new Intent().putExtra("CallingPid", pid)).setup().get();
		success.findViewById(com.welviro.guess_cy.R.id.success_finish).performClick();
		caller.join(5000);

		JSONObject json = new JSONObject(result.get());
		assertEquals("0", json.getString("statusCode"));
		assertEquals("ORD1", json.getString("result"));
		assertEquals("http://shop/done?a=1", json.getString("callback_url"));
		assertTrue(success.isFinishing());
		assertNull(TenpayService.pendingPayments.get(pid));
	}

	@Test
	public void successBackReturnsTheOrderToo() throws Exception {
		pending.setOrderId("ORD2");
		PaySuccessActivity success = open(PaySuccessActivity.class);
		success.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		JSONObject json = new JSONObject(TenpayService.results.get(PID));
		assertEquals("ORD2", json.getString("result"));
		assertTrue(!json.has("callback_url") && success.isFinishing());
	}
}
