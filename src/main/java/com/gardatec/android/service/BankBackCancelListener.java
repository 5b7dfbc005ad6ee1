/*
 * Dismisses the question only. The activity is stored but unused, so the bank page stays as it
 * was.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;

/**
 * 不离开银行页面
 */
final class BankBackCancelListener implements DialogInterface.OnClickListener {

	final RechargeBankActivity activity;

	BankBackCancelListener(RechargeBankActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
