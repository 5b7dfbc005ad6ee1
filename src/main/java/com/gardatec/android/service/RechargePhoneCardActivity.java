/*
 * Recharge card page. On creation, request 0 loads the card types into the type selector. The
 * confirm listener shows the summary, and the submit listener sends request 1 to pay the order's
 * token with the card. A success goes through openSuccess, which finishes the page with OK. Both
 * requests share one parse-error toast. Without a pending payment for the caller the page closes
 * before its layout is set.
 */
package com.gardatec.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.Card;
import com.gardatec.android.models.CardConfig;
import com.gardatec.android.models.Clpay_Exec_Balance;
import com.gardatec.android.models.ModelParseException;
import com.gardatec.android.models.ModelParser;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;
import com.gardatec.android.util.RequestParams;
import com.gardatec.android.view.TenpayInputLable;

/**
 * 充值卡充值：打开时请求 0 取充值卡类型；选类型和面额、输入卡号和密码后确认，显示面额、手续费和
 * 实际到账，提交（请求 1）用卡支付订单（令牌），结果像其他支付一样交给成功页。
 */
public class RechargePhoneCardActivity extends NetBaseActivity {
	String callingPid;
	PendingPayment session;
	/**
	 * Starts empty and is replaced only by a non-empty card list from request 0.
	 */
	CardConfig cardConfig = new CardConfig();

	TenpayInputLable cardTypeSelector;
	TenpayInputLable amountInput;
	EditText cardNumberInput;
	EditText cardPasswordInput;
	View inputLayout;
	View confirmLayout;
	Button confirmButton;

	@Override
	public final RequestParams buildRequest(int actionId) {
		RequestParams request = new RequestParams();
		request.mode = 1;
		switch (actionId) {
		case 0:
			request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_cardchong_type.cgi?ver=2.0&chv=9&req_text=";
			break;
		case 1:
			// The selected index points into cardConfig.cards. The confirm button is enabled once
			// a non-empty list has loaded.
			Card card = cardConfig.cards.get(cardTypeSelector.getSelectedIndex());
			request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_cardchong.cgi?ver=2.0&chv=9&req_text=";
			request.params = "card_type=" + card.card_type + "&card_no=" + cardNumberInput.getText().toString().trim()
					+ "&card_pwd=" + cardPasswordInput.getText().toString().trim()
					+ "&amount=" + CommonUtils.yuanToFen(amountInput.getText().toString())
					+ "&token_id=" + session.getPayInfo().token_id;
			break;
		}
		return request;
	}

	@Override
	public final void handleResponse(int actionId, String response) {
		try {
			switch (actionId) {
			case 0:
				CardConfig cards = new CardConfig();
				ModelParser.parse(cards, response);
				// An empty or rejected list leaves the earlier config and the button state as they
				// were.
				if (CommonUtils.handleRetcode(context, cards, callingPid) && !cards.cards.isEmpty()) {
					cardConfig = cards;
					String[] names = new String[cards.cards.size()];
					for (int i = 0; i < names.length; i++) {
						names[i] = cards.cards.get(i).name;
					}
					cardTypeSelector.setChoices(names);
					confirmButton.setEnabled(true);
				}
				break;
			case 1:
				Clpay_Exec_Balance exec = new Clpay_Exec_Balance();
				ModelParser.parse(exec, response);
				// On success the sp_data and callback_url are stored on the session, and the
				// success page opens.
				if (CommonUtils.handleRetcode(context, exec, callingPid)) {
					openSuccess(session, exec);
				}
				break;
			}
		} catch (ModelParseException e) {
			CommonUtils.showErrorToast(context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callingPid = getIntent().getStringExtra("CallingPid");
		callerRegistrar.register(callingPid);
		session = TenpayService.pendingPayments.get(callingPid);
		// Without a pending payment there is nothing to pay. Returning here skips the layout and
		// the request.
		if (session == null) {
			finish();
			return;
		}
		setContentView(R.layout.dz_recharge_card);

		cardTypeSelector = (TenpayInputLable) findViewById(R.id.card_type);
		cardTypeSelector.setDialogTitle(getString(R.string.recharge_card_type));
		amountInput = (TenpayInputLable) findViewById(R.id.card_amount);
		amountInput.setDialogTitle(getString(R.string.recharge_card_amount));
		// The face values are a fixed resource array. Only the card types come from the server.
		amountInput.setChoices(getResources().getStringArray(R.array.card_amounts));
		cardNumberInput = (EditText) findViewById(R.id.card_no);
		cardPasswordInput = (EditText) findViewById(R.id.card_pwd);
		inputLayout = findViewById(R.id.card_input);
		confirmLayout = findViewById(R.id.card_confirm);

		confirmButton = (Button) findViewById(R.id.card_next);
		// The confirm listener receives the summary text views, so it can fill in the name,
		// amount, fee, amount received and tip.
		confirmButton.setOnClickListener(new PhoneCardConfirmClickListener(this,
				(TextView) findViewById(R.id.card_confirm_name), (TextView) findViewById(R.id.card_confirm_amount),
				(TextView) findViewById(R.id.card_confirm_fee), (TextView) findViewById(R.id.card_confirm_receive),
				(TextView) findViewById(R.id.card_confirm_tip)));
		findViewById(R.id.card_submit).setOnClickListener(new PhoneCardSubmitClickListener(this));
		startRequest(0, R.string.recharge_loading);
	}
}
