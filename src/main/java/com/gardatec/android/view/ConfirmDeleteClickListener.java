/*
 * Positive button of the delete confirmation. The item at the list's selectedPosition, read at
 * click time, is posted as the object of message -2, and then the confirmation closes.
 */
package com.gardatec.android.view;

import android.content.DialogInterface;

/**
 * 确认删除：把选中的一项以消息 -2 交给列表的处理器
 */
final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
	final DeleteItemClickListener listener;

	ConfirmDeleteClickListener(DeleteItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ItemListLayout owner = listener.owner;
		owner.dialog.handler.obtainMessage(-2, owner.items.elementAt(owner.selectedPosition)).sendToTarget();
		dialog.dismiss();
	}
}
