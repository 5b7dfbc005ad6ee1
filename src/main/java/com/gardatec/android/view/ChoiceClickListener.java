/*
 * which is the tapped row's index. It serves both as selectedIndex and as the index into choices,
 * so it must match the order the dialog lists them in. The ChoiceListener is optional.
 */
package com.gardatec.android.view;

import android.content.DialogInterface;
import android.widget.TextView.BufferType;

/**
 * 选择对话框中选中一项：记下它、显示它的文字，通知监听器后关闭对话框
 */
final class ChoiceClickListener implements DialogInterface.OnClickListener {

	final TenpayInputLable label;

	ChoiceClickListener(TenpayInputLable label) {
		this.label = label;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		label.selectedIndex = which;
		label.setText(label.choices[which], BufferType.SPANNABLE);
		if (label.choiceListener != null) {
			label.choiceListener.onSelectionChanged();
		}
		dialog.dismiss();
	}

}
