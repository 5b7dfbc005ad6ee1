/*
 * Negative button of the delete confirmation. It sends no message to the list's handler, so the
 * item stays.
 */
package com.gardatec.android.view;

import android.content.DialogInterface;

/**
 * 不删除：关闭确认框
 */
final class CancelDeleteClickListener implements DialogInterface.OnClickListener {
	final DeleteItemClickListener listener;

	CancelDeleteClickListener(DeleteItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
