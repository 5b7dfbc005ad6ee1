/*
 * Button handler for the "not paid" dialog. It only closes the dialog and leaves the bank confirm
 * page open.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;

/**
 * 未支付的提示：关闭后可再确认或重新支付
 */
final class PayErrorDialogListener implements DialogInterface.OnClickListener {

	final PayBankConfirmActivity activity;

	PayErrorDialogListener(PayBankConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
