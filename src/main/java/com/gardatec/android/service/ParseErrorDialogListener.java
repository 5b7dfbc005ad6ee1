/*
 * Button handler for the "response could not be parsed" dialog. It only closes the dialog and
 * leaves the bank confirm page open.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;

/**
 * 应答无法解析的提示：关闭后可再确认
 */
final class ParseErrorDialogListener implements DialogInterface.OnClickListener {

	final PayBankConfirmActivity activity;

	ParseErrorDialogListener(PayBankConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
