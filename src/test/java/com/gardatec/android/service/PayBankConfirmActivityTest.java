package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.welviro.guess_cy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubs.server.PluginServer;

/** After the bank page: confirm asks the server; paid goes on, the rest is said. */
public class PayBankConfirmActivityTest extends PluginTestBase {

	private PayBankConfirmActivity confirm() throws InterruptedException {
		PayBankConfirmActivity screen = open(PayBankConfirmActivity.class, "trans_id", "T1");
		screen.findViewById(R.id.confirm).performClick();
		answered(screen);
		return screen;
	}

	@Test
	public void noResultIsBusyAndBadXmlIsAParseError() throws Exception {
		server.cgis.put("cl_query_transid", r -> PluginServer.xml("retcode", "0"));
		PayBankConfirmActivity screen = confirm();
		assertEquals(screen.getString(R.string.alert_system_busy), dialogMessage());

		server.cgis.put("cl_query_transid", r -> "<?xml version=\"1.0\"?><root><retcode>0</root>");
		screen.findViewById(R.id.confirm).performClick();
		answered(screen);
		assertEquals(screen.getString(R.string.alert_parse_error), dialogMessage());

		server.cgis.remove("cl_query_transid");
		screen.findViewById(R.id.confirm).performClick();
		answered(screen);
		assertEquals(screen.getString(R.string.error_request), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksThenCancelsAndRetryOpensTheBankPage() throws Exception {
		Map<String, String> order = new HashMap<>();
		order.put("token_id", "K7");
		TenpayService.orderParams.put(PID, order);
		PayBankConfirmActivity screen = open(PayBankConfirmActivity.class, "trans_id", "T1");
		screen.findViewById(R.id.retry).performClick();
		Intent bank = started(screen);
		assertEquals(Intent.ACTION_VIEW, bank.getAction());
		assertTrue(bank.getDataString().startsWith(server.url() + "/cgi-bin/clientv1.0/clpay_bank.cgi?"));
		assertTrue(bank.getDataString().contains("token_id=K7"));

		assertTrue(back(screen));
		assertEquals(screen.getString(R.string.confirm_cancel_msg), dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", new JSONObject(TenpayService.results.get(PID)).getString("statusCode"));
		assertTrue(screen.isFinishing());
	}
}
