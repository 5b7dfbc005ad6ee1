/*
 * Accept-upgrade button. It closes the dialog and opens DownloadDialogActivity with the caller's
 * pid as CallingPid and hrefUrl as downloadUrl. It then finishes the page that asked, so the
 * caller's payment continues from the download page.
 */
package com.gardatec.android.util;

import android.content.DialogInterface;
import android.content.Intent;

import com.gardatec.android.service.DownloadDialogActivity;
import com.gardatec.android.service.NetBaseActivity;

/**
 * 接受升级：在 DownloadDialogActivity 中下载全量安装包（hrefUrl），由它结束本次支付；当前页面关闭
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
		activity.startActivity(new Intent(activity, DownloadDialogActivity.class)
				.putExtra("CallingPid", pid).putExtra("downloadUrl", hrefUrl));
		activity.finish();
	}

}
