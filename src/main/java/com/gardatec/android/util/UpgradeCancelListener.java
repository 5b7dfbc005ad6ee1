/*
 * Closes the upgrade dialog and then hands control back to the owning activity through its proceed
 * method.
 */
package com.gardatec.android.util;

import android.content.DialogInterface;

import com.gardatec.android.service.NetBaseActivity;

/**
 * 不做可选升级（或已是最新版本）：关闭对话框，支付照常进行
 */
final class UpgradeCancelListener implements DialogInterface.OnClickListener {

	final NetBaseActivity activity;

	final String pid;

	UpgradeCancelListener(NetBaseActivity activity, String pid) {
		this.activity = activity;
		this.pid = pid;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.proceed();
	}

}
