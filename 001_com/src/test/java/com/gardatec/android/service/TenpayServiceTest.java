package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welviro.guess_cy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The service's entry blocks until the success screen hands back the result. */
public class TenpayServiceTest extends PluginTestBase {

	@Test
	public void entryWaitsForTheSuccessScreen() throws Exception {
		TenpayService.Entry entry = (TenpayService.Entry) Robolectric.setupService(TenpayService.class).onBind(null);
		String[] result = new String[1];
		Thread caller = new Thread(() -> {
			try {
				result[0] = entry.pay(Collections.singletonMap("order_id", "ORD1"), "6.00");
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
		success.findViewById(R.id.success_finish).performClick();
		caller.join(5000);
		JSONObject json = new JSONObject(result[0]);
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
		assertTrue(back(success));
		JSONObject json = new JSONObject(TenpayService.results.get(PID));
		assertEquals("ORD2", json.getString("result"));
		assertFalse(json.has("callback_url"));
	}
}
