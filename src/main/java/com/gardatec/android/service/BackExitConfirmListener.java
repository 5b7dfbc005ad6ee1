/*
 * Delegates to PayBankConfirmActivity.finishWithResult with code 2 and the cancel-on-exit message;
 * the button index is ignored.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;

import com.welviro.guess_cy.R;

/**
 * 确认退出：告诉等待的调用方支付已取消（"2"），关闭确认页
 */
final class BackExitConfirmListener implements DialogInterface.OnClickListener {

	final PayBankConfirmActivity activity;

	BackExitConfirmListener(PayBankConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finishWithResult(2, R.string.pay_cancel_on_exit);
	}

}
