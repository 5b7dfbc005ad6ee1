/*
 * Handles a tap on a row's delete button by finding which item the row holds and storing that
 * index in the owning list layout. It then asks for confirmation in a dialog that names the item,
 * and closes the list dialog.
 */
package com.gardatec.android.view;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welviro.guess_cy.R;

final class DeleteItemClickListener implements View.OnClickListener {
	final ItemListLayout owner;
	private final ImageButton deleteButton;

	DeleteItemClickListener(ItemListLayout owner,
			ImageButton deleteButton) {
		this.owner = owner;
		this.deleteButton = deleteButton;
	}

	@Override
	public final void onClick(View v) {
		View itemLayout = (View) deleteButton.getParent();
		
		ViewGroup viewGroup = (ViewGroup) itemLayout.getParent();
		// Rows sit at even child indexes with a divider between each pair, so halving gives the
		// item index. For example, the third row is child 4, which gives item 2.
		int position = viewGroup.indexOfChild(itemLayout);
		
		// items are interleaved with divider views
		owner.selectedPosition = position / 2;

		// selectedPosition must be set before this point, because the message text and both
		// listeners read it through owner.
		new AlertDialog.Builder(owner.context)
				.setTitle(R.string.delete_account_title)
		.setMessage(
				owner.context.getString(R.string.delete_account_prompt)
						+ "\n"
						+ (String) owner.items
								.elementAt(owner.selectedPosition))
				.setPositiveButton(R.string.btn_ok,
			new ConfirmDeleteClickListener(this))
				.setNegativeButton(R.string.btn_cancel,
			new CancelDeleteClickListener(this)).create()
		.show();
		owner.dialog.dismiss();
	}
}
