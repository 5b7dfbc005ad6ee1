/*
 * Retry button used when a login has expired. cancel clears login and prepay but keeps the entry,
 * so StartActivity, opened again for the same pid, offers only login and register. The waiting pay
 * call keeps blocking, since no result is stored here.
 */
package com.gardatec.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.gardatec.android.service.TenpayService;

/**
 * 登录状态失效时重新开始：注销后回到支付的起始页，关闭当前页面
 */
final class RetryListener implements DialogInterface.OnClickListener {

	private final String pid;

	private final Context context;

	RetryListener(String pid, Context context) {
		this.pid = pid;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PendingPayment pending = TenpayService.pendingPayments.get(pid);
		if (pending != null) {
			pending.cancel();
		}
		context.startActivity(TenpayService.startIntent(context, pid));
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

}
