/*
 * Hands off from the bank page to the result check, then closes the recharge activity with
 * RESULT_OK.
 */
package com.gardatec.android.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 确认离开银行页面：打开支付结果确认页（交易号），充值页以 OK 关闭（充值菜单随之关闭）
 */
final class BankBackConfirmListener implements DialogInterface.OnClickListener {

	final RechargeBankActivity activity;

	BankBackConfirmListener(RechargeBankActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, PayBankConfirmActivity.class)
				.putExtra("CallingPid", activity.callingPid).putExtra("trans_id", activity.clpay_exec_bank.transaction_id));
		// The result is set before finish so the launching activity receives RESULT_OK.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
