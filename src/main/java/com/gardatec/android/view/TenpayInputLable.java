/*
 * Text label that shows the current entry of a string array, with an arrow bitmap drawn at its
 * right edge. Releasing a touch opens a single-choice dialog over the array with the current index
 * checked. The dialog's item and cancel listeners both receive this view. setChoicesAndNotify
 * differs from setChoices only in that it also calls the choice listener.
 */
package com.gardatec.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welviro.guess_cy.R;

public class TenpayInputLable extends TextView {

	private Context context;

	private Bitmap arrowBitmap;

	private String title;

	String[] choices;

	int selectedIndex;

	ChoiceListener choiceListener;

	public TenpayInputLable(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.setFocusable(true);

		arrowBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.dz_btn_bg_selector);
		// Widens the right padding by the arrow's width so that text does not run under the arrow
		// drawn in onDraw.
		setPadding(this.getPaddingLeft(), this.getPaddingTop(), this
				.getPaddingRight()
				+ arrowBitmap.getWidth() , this.getPaddingBottom());
	}

	public final void setChoiceListener(ChoiceListener choiceListener) {
		this.choiceListener = choiceListener;
	}

	public final void setDialogTitle(String title) {
		this.title = title;
	}

	public final void setChoices(String[] choices) {
		this.choices = choices;
		// choices must hold at least one entry, because the first one is shown and selected; an
		// empty array throws here.
		setText(choices[0], BufferType.SPANNABLE);
		this.selectedIndex = 0;
	}

	public final String[] getChoices() {
		return choices;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void setChoicesAndNotify(String[] choices) {
		this.choices = choices;
		setText(choices[0], BufferType.SPANNABLE);
		this.selectedIndex = 0;
		if (this.choiceListener != null) {
			this.choiceListener.onSelectionChanged();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws the arrow 1 pixel in from the right and top edges, on top of the text.
		canvas.drawBitmap(arrowBitmap, this.getWidth()
				- arrowBitmap.getWidth() - 1, 1.0f, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			AlertDialog choiceDialog = new AlertDialog.Builder(context)
					.setTitle(title).setSingleChoiceItems(choices,
							selectedIndex, new ChoiceClickListener(this))
					.setNegativeButton(R.string.btn_cancel, new CancelChoiceClickListener(this)).create();
			choiceDialog.show();
		}
		// Consumes every touch event, so only ACTION_UP opens the dialog and no other handler sees
		// the presses.
		return true;
	}
}
