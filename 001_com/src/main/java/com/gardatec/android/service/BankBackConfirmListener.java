package com.gardatec.android.service;

import android.content.DialogInterface;

/**
 * 确认离开银行页面：关闭充值页
 */
final class BankBackConfirmListener implements DialogInterface.OnClickListener {

	final RechargeBankActivity activity;

	BankBackConfirmListener(RechargeBankActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
