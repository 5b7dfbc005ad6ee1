/*
 * Leaves selectedIndex and the label text untouched and notifies no ChoiceListener; it only
 * dismisses the dialog.
 */
package com.gardatec.android.view;

import android.content.DialogInterface;

/**
 * 取消选择：选择不变，关闭对话框
 */
final class CancelChoiceClickListener implements DialogInterface.OnClickListener {

	final TenpayInputLable label;

	CancelChoiceClickListener(TenpayInputLable label) {
		this.label = label;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
