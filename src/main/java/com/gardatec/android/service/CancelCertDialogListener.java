/*
 * Dismisses the dialog, then finishes GetCertActivity; no request is sent.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;

/**
 * 证书数量已达上限时放弃申请：关闭对话框和申请页
 */
final class CancelCertDialogListener implements DialogInterface.OnClickListener {

	final GetCertActivity activity;

	CancelCertDialogListener(GetCertActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}

}
