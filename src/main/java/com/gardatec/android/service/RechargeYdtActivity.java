/*
 * Quick recharge page. Request 2 loads the bank list into the bank selector. Request 0 sends the
 * bank, the amount and the encoded payment password, and asks for an SMS code. On success the
 * Ydt_Prepay is stored on the session, the amount is locked and the password keyboard is hidden.
 * ExecYdtActivity then takes the code. If it returns OK, this page finishes with OK for the
 * recharge menu. Otherwise the amount is unlocked so that a new code can be requested. The card
 * page and this page share one pending payment per caller pid.
 */
package com.gardatec.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.Bank;
import com.gardatec.android.models.BankConfig;
import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.models.ModelParseException;
import com.gardatec.android.models.ModelParser;
import com.gardatec.android.models.Ydt_Prepay;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;
import com.gardatec.android.util.RequestParams;
import com.gardatec.android.view.MyKeyboard;
import com.gardatec.android.view.TenpayInputLable;

import tencent.com.cftutils.BCDEncUtil;
import tencent.com.cftutils.PassWdEncUtil;

/**
 * 快捷充值：选银行（请求 2 取银行列表），输入金额和支付密码（密码用 MyKeyboard 输入）后请求 0
 * 向服务器要短信验证码并锁定金额，再由 ExecYdtActivity 输入验证码支付订单；它成功时本页以 OK 结束。
 */
public class RechargeYdtActivity extends NetBaseActivity implements OnClickListener {
	String callingPid;
	String money;
	PendingPayment session;
	/**
	 * Starts empty and is replaced only by a non-empty bank list from request 2.
	 */
	BankConfig bankConfig = new BankConfig();
	/**
	 * True while a code request has succeeded and the code page is open. It is cleared when that
	 * page returns without payment.
	 */
	boolean inputLocked;

	TenpayInputLable bankSelector;
	EditText amountInput;
	EditText passwordInput;
	/**
	 * 验证码由 ExecYdtActivity 输入，本页不再有验证码栏
	 */
	EditText verifyInput;
	MyKeyboard keyboard;
	Button chargeButton;

	@Override
	public final RequestParams buildRequest(int actionId) {
		RequestParams request = new RequestParams();
		request.mode = 1;
		switch (actionId) {
		case 0:
			request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_ydtchong_sndsms.cgi?ver=2.0&chv=9&req_text=";
			// p 与 ExecYdtActivity 相同：BCD 编码的时间戳、固定串和加密后的密码
			PassWdEncUtil encUtil = new PassWdEncUtil();
			encUtil.encryptPasswd(passwordInput.getText().toString());
			StringBuffer str = new StringBuffer();
			// The bank index points into the loaded list. The amount is sent in fen, and p has the
			// same layout as the login password field.
			str.append("bank_type=").append(bankConfig.banks.get(bankSelector.getSelectedIndex()).bank_type)
			.append("&amount=").append(CommonUtils.yuanToFen(amountInput.getText().toString()))
			.append("&p=").append(new BCDEncUtil().BcdEncode(encUtil.getTimeStamp()))
			.append("F06EEC41F40952D6124BB16CBEBB073883A9FFCF").append(encUtil.getEncryptPasswd());
			Cl_Login login = session.getLogin();
			// 证书用户带上本机证书的标识
			if ("1".equals(login.is_certuser) && login.currentCertID != null) {
				str.append("&cn=").append(login.currentCertID);
			}
			request.params = str.toString();
			break;
		case 2:
			request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_ydtchong_banklist.cgi?ver=2.0&chv=9&req_text=";
			break;
		}
		return request;
	}

	@Override
	public final void handleResponse(int actionId, String response) {
		try {
			switch (actionId) {
			case 0:
				Ydt_Prepay prepay = new Ydt_Prepay();
				ModelParser.parse(prepay, response);
				if (CommonUtils.handleRetcode(context, prepay, callingPid)) {
					// 验证码已发出：金额不能再改，输入验证码支付
					session.setPrepay(prepay);
					inputLocked = true;
					amountInput.setEnabled(false);
					keyboard.setVisibility(View.GONE);
					// The typed password is passed to the code page under "psd". Request code 0
					// brings control back to onActivityResult.
					startActivityForResult(new Intent(this, ExecYdtActivity.class).putExtra("CallingPid", callingPid)
							.putExtra("psd", passwordInput.getText().toString()), 0);
				}
				break;
			case 2:
				BankConfig banks = new BankConfig();
				ModelParser.parse(banks, response);
				// A rejected or empty list leaves the earlier banks and the button state as they
				// were.
				if (CommonUtils.handleRetcode(context, banks, callingPid) && !banks.banks.isEmpty()) {
					bankConfig = banks;
					String[] names = new String[banks.banks.size()];
					for (int i = 0; i < names.length; i++) {
						names[i] = banks.banks.get(i).bank_name;
					}
					bankSelector.setChoicesAndNotify(names);
					chargeButton.setEnabled(true);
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
		money = getIntent().getStringExtra("money");
		callerRegistrar.register(callingPid);
		session = TenpayService.pendingPayments.get(callingPid);
		if (session == null) {
			finish();
			return;
		}
		setContentView(R.layout.dz_recharge_ydt);

		bankSelector = (TenpayInputLable) findViewById(R.id.ydt_bank);
		bankSelector.setDialogTitle(getString(R.string.recharge_choose_bank));
		bankSelector.setChoiceListener(new YdtChargeLimitHintListener(this));
		amountInput = (EditText) findViewById(R.id.ydt_amount);
		// The amount is prefilled from the caller's order when one was passed, and it can still be
		// edited.
		if (money != null) {
			amountInput.setText(money);
		}
		passwordInput = (EditText) findViewById(R.id.ydt_password);
		// Tapping the password field opens the custom keyboard through onClick below.
		passwordInput.setOnClickListener(this);

		keyboard = (MyKeyboard) findViewById(R.id.ydt_keyboard);
		// The keyboard types into the password field and shows each key in the preview view.
		keyboard.setInputField(passwordInput);
		keyboard.setPreviewView((TextView) findViewById(R.id.ydt_preview));

		chargeButton = (Button) findViewById(R.id.ydt_charge);
		chargeButton.setOnClickListener(new YdtChargeConfirmClickListener(this, keyboard));
		// The same listener reloads the banks on request. It is also called once with a null view,
		// so the list loads when the page opens.
		YdtChargeOptionClickListener loadBanks = new YdtChargeOptionClickListener(this);
		findViewById(R.id.ydt_reload).setOnClickListener(loadBanks);
		loadBanks.onClick(null);
	}

	/**
	 * 验证码页支付成功：本页以 OK 结束；未支付就返回：表单解锁，可再取验证码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including back, unlocks the amount. The keyboard stays hidden
		// until the password field is tapped.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else {
			inputLocked = false;
			amountInput.setEnabled(true);
		}
	}

	/**
	 * 点密码框：显示密码键盘
	 */
	@Override
	public void onClick(View view) {
		keyboard.setVisibility(View.VISIBLE);
	}
}
