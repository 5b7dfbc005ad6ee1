/*
 * Lets the user enter an amount for a bank recharge, sends it to the bank-charge endpoint, and
 * shows the returned bank page in an embedded WebView. The screen has two states, the amount form
 * and the bank page, and a successful reply switches from the form to the bank page. onCreate
 * reads the caller id and prefilled amount, closes when no pending payment exists, and attaches
 * listener classes to the charge, reload and close buttons. While the bank page shows, the back
 * key asks for confirmation first.
 */
package com.gardatec.android.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.Clpay_Exec_Bank;
import com.gardatec.android.models.ModelParseException;
import com.gardatec.android.models.ModelParser;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;
import com.gardatec.android.util.RequestParams;

import java.net.URLDecoder;

public class RechargeBankActivity extends NetBaseActivity {
	String callingPid;
	String money;

	PendingPayment pp;
	Clpay_Exec_Bank clpay_exec_bank;

	LinearLayout formLayout;
	TextView title;
	TextView enoughView;
	EditText charge_money;
	LinearLayout bankLayout;
	WebView bankWeb;
	Button reload;
	Button rb_cancel;

	@Override
	public final RequestParams buildRequest(int actionId) {
		RequestParams params = new RequestParams();
		switch (actionId) {
		case 1:
			params.mode = 1;
			params.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_bankcharge.cgi?ver=2.0&chv=9&req_text=";
			// The amount is read from the input field when the request is built and changed from
			// yuan text to fen by CommonUtils.yuanToFen; bank_type is fixed at 1091. Any action id
			// other than 1 returns an empty RequestParams.
			params.params = new StringBuffer().append(
					"amount=" + CommonUtils.yuanToFen(charge_money.getText().toString()) + "&bank_type=1091")
					.toString();
			break;
		}
		return params;
	}

	@Override
	public final void handleResponse(int actionId, String result) {
		// Only action 1 is handled; replies to other ids are ignored.
		switch (actionId) {
		case 1:
			try {
				clpay_exec_bank = new Clpay_Exec_Bank();
				ModelParser.parse(clpay_exec_bank, result);

				// When handleRetcode returns false, the form stays shown.
				if (CommonUtils.handleRetcode(context, clpay_exec_bank,
						callingPid)) {
					// The switch happens only from the form state, so a later reply while the bank
					// page shows does not reload it.
					if (formLayout.getVisibility() == View.VISIBLE) {
						bankLayout.setVisibility(View.VISIBLE);
						formLayout.setVisibility(View.GONE);
						// bank_url arrives URL-encoded and is decoded with the platform default
						// charset before loading.
						bankWeb.loadUrl(URLDecoder
								.decode(clpay_exec_bank.bank_url));
					}
				}

			} catch (ModelParseException mpe) {
				CommonUtils.showErrorToast(context);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dz_bank_charge);

		Intent intent = getIntent();
		if (intent != null) {
			callingPid = intent.getStringExtra("CallingPid");
			callerRegistrar.register(callingPid);
			money = intent.getStringExtra("money");
		}

		pp = (PendingPayment) TenpayService.pendingPayments.get(callingPid);
		// Closing here keeps later code from calling getTitle on a null pending payment.
		if (pp == null) {
			this.finish();
			return;
		}

		// The form container has the id title, while the title text view uses bank_title.
		formLayout = (LinearLayout) findViewById(R.id.title);

		title = (TextView) findViewById(R.id.bank_title);
		title.setText(pp.getTitle());
		enoughView = (TextView) findViewById(R.id.record);
		charge_money = (EditText) findViewById(R.id.amount);
		// The amount from the intent, in yuan, prefills the field; without it the field keeps its
		// layout default.
		if (money != null) {
			charge_money.setText(money);
		}

		Button rb_charge = (Button) findViewById(R.id.charge);
		rb_charge.setOnClickListener(new BankChargeClickListener(this));

		bankLayout = (LinearLayout) findViewById(R.id.bank);
		bankWeb = (WebView) findViewById(R.id.bank_view);
		WebSettings webSettings = bankWeb.getSettings();
		// File access, JavaScript and built-in zoom are turned on for the bank page.
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		reload = (Button) findViewById(R.id.reload);
		reload.setOnClickListener(new BankReloadClickListener(this));
		rb_cancel = (Button) findViewById(R.id.rb_cancel);
		rb_cancel.setOnClickListener(new BankCloseClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When only the form is shown, no break is reached and control falls into the default
			// case, giving normal back handling.
			if (bankLayout.getVisibility() == View.VISIBLE) {
				new AlertDialog.Builder(context)
						.setTitle(R.string.dialog_backtitle)
						.setMessage(R.string.bank_cancel_msg)
						.setPositiveButton(R.string.confirm,
								new BankBackConfirmListener(this))
						.setNegativeButton(R.string.cancel,
								new BankBackCancelListener(this))
						.setCancelable(true)
						.setOnKeyListener(new BankBackKeyListener(this))
						.create().show();
				result = true;
				break;
			}
			// 网页未显示时按默认处理
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
