/*
 * Exit button of a payment page, built with the caller's pid and the page as its context.
 */
package com.gardatec.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.welviro.guess_cy.R;
import com.gardatec.android.service.TenpayService;

/**
 * 退出支付：结束本次支付，告诉等待的调用方已取消（"2"），关闭当前页面
 */
final class ExitListener implements DialogInterface.OnClickListener {

	private final String pid;

	private final Context context;

	ExitListener(String pid, Context context) {
		this.pid = pid;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PendingPayment pending = TenpayService.pendingPayments.get(pid);
		if (pending != null) {
			// Runs before the result is returned, so the payment data is already cleared when the
			// waiting pay call wakes. A pid with no entry is skipped.
			pending.release();
		}
		CommonUtils.returnToService("2", context.getString(R.string.pay_cancel_on_exit), null, pid);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

}
