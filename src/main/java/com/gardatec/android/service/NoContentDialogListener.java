/*
 * Button handler for the "no payment result" dialog. It only closes the dialog and leaves the bank
 * confirm page open.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;

/**
 * 没有支付结果（系统繁忙）的提示：关闭后可再确认
 */
final class NoContentDialogListener implements DialogInterface.OnClickListener {

	final PayBankConfirmActivity activity;

	NoContentDialogListener(PayBankConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
