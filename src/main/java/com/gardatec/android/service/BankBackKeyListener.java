/*
 * Consumes the back key by returning true after dismissing, so that event goes no further. Other
 * keys return false and get default handling.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 离开确认框上的返回键：同“不离开”
 */
final class BankBackKeyListener implements DialogInterface.OnKeyListener {

	final RechargeBankActivity activity;

	BankBackKeyListener(RechargeBankActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		dialog.dismiss();
		return true;
	}

}
