package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatec.android.models.Clpay_Gate;
import com.gardatec.android.models.ModelParser;
import com.welviro.guess_cy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.server.PluginServer;

/** The order detail page and the bank recharge page. */
public class PaymentScreensTest extends PluginTestBase {

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void gate(String xml) throws Exception {
		Clpay_Gate gate = new Clpay_Gate();
		ModelParser.parse(gate, xml);
		pending.setPayInfo(gate);
	}

	@Test
	public void detailShowsASingleOrder() throws Exception {
		gate(PluginServer.xml("retcode", "0", "desc", "金币", "bargainor_true_name", "商户", "total_fee", "1234"));
		View page = open(PayCenterDetailActivity.class).getWindow().getDecorView();
		assertEquals("金币", text(page, R.id.desc));
		assertEquals("商户", text(page, R.id.pay_name));
		assertEquals("12.34", text(page, R.id.total_fee));
		assertEquals(View.GONE, page.findViewById(R.id.merged_order_detail).getVisibility());
	}

	@Test
	public void detailListsMergedOrdersWithTheTotal() throws Exception {
		TenpayService.orderParams.put(PID, Collections.singletonMap("order_type", "1"));
		String order = "<order_info><desc>A</desc><total_fee>100</total_fee></order_info>";
		gate("<?xml version=\"1.0\"?><root><total_fee>300</total_fee><list>" + order + order.replace('A', 'B')
				.replace("100", "200") + "</list></root>");
		View page = open(PayCenterDetailActivity.class).getWindow().getDecorView();
		LinearLayout rows = page.findViewById(R.id.merged_order_detail);
		assertEquals(View.GONE, page.findViewById(R.id.layout0).getVisibility());
		assertEquals(9, rows.getChildCount());
		assertEquals("3.00元", ((TextView) ((ViewGroup) rows.getChildAt(8)).getChildAt(1)).getText().toString());
	}

	@Test
	public void bankRechargeOpensTheBankPageAndBackAsks() throws Exception {
		pending.setTitle("网银充值");
		RechargeBankActivity screen = open(RechargeBankActivity.class, "money", "6");
		assertEquals("6", screen.charge_money.getText().toString());
		screen.charge_money.setText("1.234");
		screen.findViewById(R.id.charge).performClick();
		assertEquals(screen.getString(R.string.amount_invalid), ShadowToast.getTextOfLatestToast());
		assertNull(server.requests.get("cl_bankcharge"));

		screen.charge_money.setText("6.5");
		screen.findViewById(R.id.charge).performClick();
		answered(screen);
		assertEquals(View.VISIBLE, screen.bankLayout.getVisibility());
		assertEquals(server.url() + "/cgi-bin/clientv1.0/clpay_bank.cgi?amount=650",
				shadowOf((WebView) screen.findViewById(R.id.bank_view)).getLastLoadedUrl());

		assertTrue(back(screen));
		assertEquals(screen.getString(R.string.bank_cancel_msg), dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}
}
