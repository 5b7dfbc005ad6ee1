/*
 * Key listener that consumes every back-key event, both press and release, and lets all other keys
 * through to the dialog.
 */
package com.gardatec.android.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 对话框不响应返回键，只能用按钮关闭
 */
final class BackKeyIgnoreListener implements DialogInterface.OnKeyListener {

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

}
