package com.gardatec.android.util;

import android.content.DialogInterface;

import com.gardatec.android.service.NetBaseActivity;

/**
 * 接受升级。下载（DownloadDialogActivity）由证书与升级部分补上，此前只关闭对话框
 */
final class UpgradeListener implements DialogInterface.OnClickListener {

	final NetBaseActivity activity;

	final String callbackUrl;

	final String hrefUrl;

	final String pid;

	UpgradeListener(NetBaseActivity activity, String callbackUrl, String hrefUrl, String pid) {
		this.activity = activity;
		this.callbackUrl = callbackUrl;
		this.hrefUrl = hrefUrl;
		this.pid = pid;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
