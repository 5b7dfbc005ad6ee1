/*
 * Vertical container for the dialog's rows that shares the dialog's items vector and holds the
 * index chosen for deletion.
 */
package com.gardatec.android.view;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Vector;

final class ItemListLayout extends LinearLayout {
	final ItemListDialog dialog;

	Vector items;

	Context context = null;

	/**
	 * Stays -1 until a delete button sets it.
	 */
	int selectedPosition = -1;

	public ItemListLayout(final ItemListDialog dialog,
			Context context) {
		super(context);

		this.dialog = dialog;
		// 初始化参数
		this.context = context;
		this.items = dialog.items;

		// set items layout
		this.setOrientation(LinearLayout.VERTICAL);
		this.setFocusable(true);
	}

}
