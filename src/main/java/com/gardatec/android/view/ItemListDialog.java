/*
 * Shows a vector of strings as a scrollable popup list at a fixed position, where each row has a
 * delete button. onCreate builds the window once. onStart rebuilds every row each time the dialog
 * is shown, so changes to the shared items vector appear on the next show. Rows, their texts and
 * their buttons get ids derived from the item count, so focus can move between them.
 */
package com.gardatec.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welviro.guess_cy.R;

import java.util.Vector;

public final class ItemListDialog extends AlertDialog {
	private Context context = null;

	private int posX, posY;

	private int width;

	int itemTextSize = 16;

	int itemMinHeight = 18;

	protected Vector items = null;

	protected Handler handler = null;

	private ItemListLayout listLayout = null;

	/**
	 * posX and posY place the window's top-left corner. width fixes its width, while the height
	 * wraps the content.
	 */
	public ItemListDialog(Context context, Vector items, int posX, int posY,
			int width, Handler handler) {
		super(context);
		this.items = items;
		this.context = context;
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.handler = handler;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ScrollView scrollView = new ScrollView(context);
		listLayout = new ItemListLayout(this, context);
		scrollView.setPadding(0, 0, 10, 0);
		scrollView.addView(listLayout);
		scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		getWindow().setContentView(scrollView);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// posX and posY act as offsets from the top-left corner because gravity is set to TOP|LEFT
		// just below.
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
				width, ViewGroup.LayoutParams.WRAP_CONTENT, posX, posY,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				0, PixelFormat.OPAQUE);
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		getWindow().setAttributes(windowParams);
		getWindow().setBackgroundDrawableResource(R.drawable.item_list_window);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// Clears the earlier rows so that repeated shows do not duplicate items.
		listLayout.removeAllViews();
		for (int i = 0; i < listLayout.items.size(); i++) {
			LinearLayout temp = new LinearLayout(listLayout.context);
			temp.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 60));
			temp.setGravity(Gravity.CENTER_VERTICAL);
			temp.setFocusable(true);
			temp.setBackgroundResource(R.drawable.shield);
			temp.setId(i);// 设置view的id，i是从0开始的
			String text = (String) listLayout.items.elementAt(i);
			temp.setOnClickListener(new ItemClickListener(listLayout,
					text, i));

			// With n items, rows get ids 0..n-1, delete buttons get n..2n-1 and texts get
			// 2n..3n-1. For n=3, the second item has row 1, button 4 and text 7.
			int j = listLayout.items.size() * 2 + i;
			temp.setOnFocusChangeListener(new ItemFocusChangeListener(
					listLayout, j));
			temp.setOnTouchListener(new ItemTouchListener(listLayout, j));

			TextView tv = new TextView(listLayout.context);
			tv.setText((CharSequence) listLayout.items.elementAt(i));
			tv.setTextColor(Color.BLACK);
			tv.setId(j);
			tv.setTextSize(itemTextSize);
			tv.setGravity(Gravity.LEFT);

			ImageButton b = new ImageButton(listLayout.context);
			b.setId(listLayout.items.size() + i);
			b.setBackgroundResource(R.drawable.item_delete_button);
			b.setOnClickListener(new DeleteItemClickListener(listLayout, b));

			temp.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			temp.addView(b);

			// Right moves from a row to its own delete button. Down moves from a button to the id
			// of the next row, and left moves back to the button's own row.
			temp.setNextFocusRightId(listLayout.items.size() + i);
			b.setNextFocusDownId(i + 1);

			// Up from a button goes to row i-1 when i is at least 2, and to row 0 otherwise. For
			// example, i=3 gives 2 and i=1 gives 0.
			int upi;
			if (i - 1 > 0) {
				upi = i - 1;
			} else {
				upi = 0;
			}
			b.setNextFocusUpId(upi);
			b.setNextFocusLeftId(i);
			listLayout.addView(temp);

			// Dividers go only between rows, which keeps the rows at even child indexes for the
			// delete handler.
			if (i < listLayout.items.size() - 1) {
				ImageView imageView = new ImageView(listLayout.context);
				imageView
						.setBackgroundResource(R.drawable.dz_btn_back_selector);
				listLayout.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}
}
