/*
 * Row click. Message -1 carries the row position as arg1 and the row text as obj, so the handler
 * gets both; the list dialog then closes.
 */
package com.gardatec.android.view;

import android.view.View;

/**
 * 选中一行：把该行文字以消息 -1 交给列表的处理器，关闭列表
 */
final class ItemClickListener implements View.OnClickListener {
	final ItemListLayout owner;
	private final String text;
	private final int position;

	ItemClickListener(ItemListLayout owner, String text, int position) {
		this.owner = owner;
		this.text = text;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.handler.obtainMessage(-1, position, 0, text).sendToTarget();
		owner.dialog.dismiss();
	}
}
