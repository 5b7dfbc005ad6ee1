/*
 * Plays whole payments end to end on the PluginTestBase fixture. A caller's order enters the
 * service, the user logs in, and the order details lead to the charge menu, where each channel is
 * driven until the server reports the order paid. The server records every request by name, so
 * assertions read what a screen actually sent. Between attempts, markPaid switches an order, token
 * or transaction to paid, so the same button first gets the unpaid answer and then succeeds.
 */
package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviro.guess_cy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The caller's order paid from the service's entry and the login, through the order details and
 * the charge menu: quick bank, bank page, phone card, a merged order; leaving; the kept login.
 */
public class TenpayServiceTest extends PluginTestBase {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void quickBankPaysTheOrderWithTheSmsCode() throws Exception {
		PayCenterDetailActivity details = payAndLogin();
		assertEquals("金币", text(details, R.id.desc));
		// The details show 6.00, while clpay_gate was sent 600, the same amount in hundredths.
		assertEquals("6.00", text(details, R.id.total_fee));
		assertEquals("600", server.requests.get("clpay_gate").get("total_fee"));
		RechargeActivity menu = confirm(details);
		RechargeYdtActivity ydt = quickBank(menu);
		ExecYdtActivity exec = next(ExecYdtActivity.class);
		// The quick-bank screen takes the order's amount and disables its amount field, so the SMS
		// request carries 600 again after the screen is left and re-entered.
		assertEquals("600", server.requests.get("cl_ydtchong_sndsms").get("amount"));
		assertFalse(ydt.amountInput.isEnabled());
		exec.onBackPressed();
		returned(exec, ydt);
		// Cleared so that the next check proves the second charge sent a fresh SMS request.
		server.requests.remove("cl_ydtchong_sndsms");
		ydt.chargeButton.performClick();
		answered(ydt);
		exec = next(ExecYdtActivity.class);
		assertEquals("600", server.requests.get("cl_ydtchong_sndsms").get("amount"));
		// The SMS screen shows the phone number with its middle digits masked.
		assertTrue(text(exec, R.id.appCount).contains("138****5678"));

		submitCode(exec, "123");
		assertEquals(exec.getString(R.string.verify_code_too_short), ShadowToast.getTextOfLatestToast());
		exec.findViewById(R.id.downprogress).performClick();
		answered(exec);
		// A correct code on an unpaid order still fails with the bank-deduction dialog. Only after
		// markPaid does the same code complete, through clpay_exec_ydt with the order token.
		submitCode(exec, server.lastCode());
		assertEquals("银行扣款未成功，订单未支付", dialogMessage());
		server.markPaid(token());
		submitCode(exec, server.lastCode());
		assertEquals(token(), server.requests.get("clpay_exec_ydt").get("token_id"));
		// Success unwinds both screens back to the menu, which then finishes.
		returned(exec, ydt);
		returned(ydt, menu);
		assertTrue(menu.isFinishing());
		succeeds();
		// After success the login is kept for the next payment, while the pay info is cleared.
		assertNotNull(pending.getLogin());
		assertNull(pending.getPayInfo());
	}

	@Test
	public void bankPageThenTheResultCheckPaysTheOrder() throws Exception {
		RechargeActivity menu = confirm(payAndLogin());
		RechargeBankActivity bank = row(menu, 1, RechargeBankActivity.class);
		// 1.234 has three decimals and is refused with a toast; 6.5 then becomes amount=650 in the
		// bank page's URL.
		bank.charge_money.setText("1.234");
		bank.findViewById(R.id.charge).performClick();
		assertEquals(bank.getString(R.string.amount_invalid), ShadowToast.getTextOfLatestToast());
		bank.charge_money.setText("6.5");
		bank.findViewById(R.id.charge).performClick();
		answered(bank);
		assertEquals(server.url() + "/cgi-bin/clientv1.0/clpay_bank.cgi?amount=650",
				shadowOf((WebView) bank.findViewById(R.id.bank_view)).getLastLoadedUrl());
		// Back on the bank page asks whether to cancel. Confirming opens the result check and
		// closes both the bank page and the menu, so the check screen alone decides the outcome.
		assertTrue(back(bank));
		assertEquals(bank.getString(R.string.bank_cancel_msg), dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		PayBankConfirmActivity check = next(PayBankConfirmActivity.class);
		returned(bank, menu);
		assertTrue(menu.isFinishing());

		check.findViewById(R.id.confirm).performClick();
		answered(check);
		// The check fails until the bank transaction id is marked paid.
		assertEquals("订单尚未支付", dialogMessage());
		server.markPaid(bank.clpay_exec_bank.transaction_id);
		check.findViewById(R.id.confirm).performClick();
		succeeds();
	}

	@Test
	public void phoneCardIsCheckedConfirmedAndPaysTheOrder() throws Exception {
		RechargePhoneCardActivity card = row(confirm(payAndLogin()), 2, RechargePhoneCardActivity.class);
		answered(card);
		View next = card.findViewById(R.id.card_next);
		next.performClick();
		// An empty card number, and then a ten-digit number without a password, each get their own
		// toast before the confirm panel can appear.
		assertEquals(card.getString(2131099802), ShadowToast.getTextOfLatestToast());
		card.cardNumberInput.setText("1234567890");
		next.performClick();
		assertEquals(card.getString(2131099803), ShadowToast.getTextOfLatestToast());
		card.cardPasswordInput.setText("999");
		// Choice 2 is the telecom card; it is sent as card_type 3, one more than its index.
		RechargeTest.pick(card.cardTypeSelector, 2);
		next.performClick();
		assertEquals(View.VISIBLE, card.confirmLayout.getVisibility());
		assertEquals("电信充值卡", text(card, R.id.card_confirm_name));
		// For this card type the fee and the received amount add up to 10 (0.6 + 9.4).
		assertEquals("0.6", text(card, R.id.card_confirm_fee));
		assertEquals("9.4", text(card, R.id.card_confirm_receive));

		card.findViewById(R.id.card_submit).performClick();
		answered(card);
		// Submitting before the card's money has arrived gives the not-yet-credited dialog; the
		// retry after markPaid succeeds.
		assertEquals("充值卡尚未到账，请稍后查询", dialogMessage());
		server.markPaid(token());
		card.findViewById(R.id.card_submit).performClick();
		assertEquals("3", server.requests.get("cl_cardchong").get("card_type"));
		succeeds();
	}

	@Test
	public void mergedOrderListsItsOrdersAndIsCheckedByItsToken() throws Exception {
		// Two sub-orders of 100 and 200 under token K9 sum to 300, which is shown as the 3.00元
		// total that matches the money passed to pay.
		server.orders.put("K9", new String[][] { { "A", "甲", "100" }, { "B", "乙", "200" } });
		pay(Map.of("order_type", "1", "token_id", "K9", "order_id", "ORD1"), "3.00");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		PayCenterDetailActivity details = login(next(LoginActivity.class));
		assertEquals("K9", server.requests.get("clpay_gate").get("token_id"));
		LinearLayout rows = details.findViewById(R.id.merged_order_detail);
		// A merged order hides the single-order layout and lists its orders instead; child 5 holds
		// the second order's name and child 8 the total.
		assertEquals(View.GONE, details.findViewById(R.id.layout0).getVisibility());
		assertEquals(9, rows.getChildCount());
		assertEquals("乙", ((TextView) ((ViewGroup) rows.getChildAt(5)).getChildAt(1)).getText().toString());
		assertEquals("3.00元", ((TextView) ((ViewGroup) rows.getChildAt(8)).getChildAt(1)).getText().toString());

		RechargeBankActivity bank = row(confirm(details), 1, RechargeBankActivity.class);
		bank.findViewById(R.id.charge).performClick();
		answered(bank);
		back(bank);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		PayBankConfirmActivity check = next(PayBankConfirmActivity.class);
		// The check is satisfied by marking the merged token K9 paid, not a bank transaction id,
		// and its query asks for needbalance 1.
		server.markPaid("K9");
		check.findViewById(R.id.confirm).performClick();
		succeeds();
		assertEquals("1", server.requests.get("cl_merge_query_transid").get("needbalance"));
	}

	@Test
	public void backOnTheDetailsOrTheMenuEndsWithTwoAndTheLoginStaysUntilSwitched() throws Exception {
		// Back on the details asks whether to leave; confirming ends the payment with statusCode 2
		// but keeps the login.
		assertTrue(back(payAndLogin()));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", callerResult().getString("statusCode"));
		assertNotNull(pending.getLogin());

		pay(ORDER, "6.00");
		// The negative choice at the next payment drops the kept login and leads to LoginActivity.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertNull(pending.getLogin());
		RechargeActivity menu = confirm(login(next(LoginActivity.class)));
		// Back on the charge menu ends the payment the same way and also finishes the menu.
		assertTrue(back(menu));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", callerResult().getString("statusCode"));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void successBackReturnsTheOrderToo() throws Exception {
		pending.setOrderId("ORD2");
		PaySuccessActivity success = open(PaySuccessActivity.class);
		assertTrue(back(success));
		// Back on the success screen reports the order id as result, without a callback_url.
		JSONObject json = new JSONObject(TenpayService.results.get(PID));
		assertEquals("ORD2", json.getString("result"));
		assertFalse(json.has("callback_url"));
		// With the pending payment gone, the success screen finishes at once and reports the
		// status code checked below instead.
		TenpayService.pendingPayments.remove(PID);
		assertTrue(open(PaySuccessActivity.class).isFinishing());
		assertEquals("66200004", new JSONObject(TenpayService.results.get(PID)).getString("statusCode"));
	}
}
