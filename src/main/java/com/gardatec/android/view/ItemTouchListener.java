/*
 * Touch highlighting for list rows, reusing ItemFocusChangeListener.highlight.
 */
package com.gardatec.android.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时高亮行，抬起或取消时恢复；不消费事件，点击照常处理
 */
final class ItemTouchListener implements View.OnTouchListener {
	final ItemListLayout owner;
	private final int textId;

	ItemTouchListener(ItemListLayout owner, int textId) {
		this.owner = owner;
		this.textId = textId;
	}

	@Override
	public final boolean onTouch(View row, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			ItemFocusChangeListener.highlight(owner, row, textId, true);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			ItemFocusChangeListener.highlight(owner, row, textId, false);
		}
		// Returning false leaves the event unconsumed, so the row still receives its click and
		// ItemClickListener fires. Move events between down and up change nothing.
		return false;
	}
}
