/*
 * Dismisses only the dialog. The activity reference is kept but unused here, so no result is
 * reported.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;

/**
 * 不退出：留在确认页
 */
final class BackExitCancelListener implements DialogInterface.OnClickListener {

	final PayBankConfirmActivity activity;

	BackExitCancelListener(PayBankConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
