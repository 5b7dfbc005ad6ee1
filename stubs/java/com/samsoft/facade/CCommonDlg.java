package com.samsoft.facade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the app framework's common dialog (com.samsoft, served by no registry): a message
 * and up to two buttons on an AlertDialog. The two flags say whether the dialog holds its positive
 * and its negative button.
 */
public class CCommonDlg {
	private final AlertDialog.Builder mBuilder;
	private final boolean mPositive;
	private final boolean mNegative;
	private AlertDialog mDlg = null;

	public CCommonDlg(Context context, boolean positive, boolean negative) {
		mBuilder = new AlertDialog.Builder(context);
		mPositive = positive;
		mNegative = negative;
	}

	public void setMessage(String msg) {
		mBuilder.setMessage(msg);
	}

	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		if (mPositive) {
			mBuilder.setPositiveButton(textId, listener);
		}
	}

	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		if (mNegative) {
			mBuilder.setNegativeButton(textId, listener);
		}
	}

	public void setCancelable(boolean cancelable) {
		mBuilder.setCancelable(cancelable);
	}

	public void show() {
		mDlg = mBuilder.create();
		mDlg.show();
	}

	public void hide() {
		if (mDlg != null) {
			mDlg.dismiss();
		}
	}
}
