/*
 * Focus listener for list rows. Its static highlight method does the recolouring and is shared
 * with ItemTouchListener.
 */
package com.gardatec.android.view;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.welviro.guess_cy.R;

/**
 * 行获得焦点时高亮（蓝底白字），失去焦点时恢复
 */
final class ItemFocusChangeListener implements View.OnFocusChangeListener {
	final ItemListLayout owner;
	private final int textId;

	ItemFocusChangeListener(ItemListLayout owner, int textId) {
		this.owner = owner;
		this.textId = textId;
	}

	@Override
	public final void onFocusChange(View row, boolean hasFocus) {
		highlight(owner, row, textId, hasFocus);
	}

	/**
	 * 行 row 及其文字（id 为 textId）的高亮或恢复
	 */
	static void highlight(ItemListLayout owner, View row, int textId, boolean on) {
		((TextView) owner.findViewById(textId)).setTextColor(on ? Color.WHITE : Color.BLACK);
		// A highlighted row gets the opaque blue 0xFF3366CC. Turning the highlight off restores
		// the shield drawable rather than a colour. The text view is looked up through owner by
		// textId, not inside row.
		if (on) {
			row.setBackgroundColor(0xFF3366CC);
		} else {
			row.setBackgroundResource(R.drawable.shield);
		}
	}
}
