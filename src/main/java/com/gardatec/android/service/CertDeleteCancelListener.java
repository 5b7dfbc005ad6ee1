/*
 * The parent listener argument is ignored; the certificate list stays unchanged.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;

/**
 * 不删除证书：关闭询问框
 */
final class CertDeleteCancelListener implements DialogInterface.OnClickListener {

	CertDeleteCancelListener(CertDeleteClickListener parent) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
