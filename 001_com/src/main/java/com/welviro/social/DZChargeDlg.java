package com.welviro.social;

import android.app.Dialog;
import android.content.Context;

/**
 * 充值对话框: CSocial.showChargeDlg 用 Theme_PaymentChooseDialog 和金额打开它.
 * Only what CSocial calls so far; choosing and paying through the pay channels is still to come.
 */
public class DZChargeDlg extends Dialog {
	private static boolean mShowing = false;
	
	private float mMoney = 0;
	
	public DZChargeDlg(Context context, int theme, float money) {
		super(context, theme);
		mMoney = money;
	}
	
	public static boolean isDialogShowing() {
		return mShowing;
	}
	
	@Override
	public void show() {
		mShowing = true;
		super.show();
	}
	
	@Override
	public void dismiss() {
		mShowing = false;
		super.dismiss();
	}
}
