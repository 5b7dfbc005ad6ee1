/*
 * Button listener that only closes its dialog, whichever button was pressed.
 */
package com.gardatec.android.util;

import android.content.DialogInterface;

/**
 * 关闭对话框
 */
final class DismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
