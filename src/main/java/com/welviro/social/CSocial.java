/*
 * Eagerly built singleton that opens the charge dialog on the UI thread and returns fixed user
 * credentials.
 */
package com.welviro.social;

import android.app.Activity;

import com.welviro.guess_cy.R;
import com.samsoft.facade.CMainApp;

public class CSocial {
	private final static String TAG = "CSocial";
	public final static String GAME_ID = "206";
	
	private static CSocial mInstance = new CSocial();
	
	public static CSocial getInstance() {
		return mInstance;
	}

	private CSocial() {
	}
	
	//#######################充值对话框#################################
	public void showChargeDlg(final float money)
	{
		// Drops the request while a charge dialog is already open, so repeated calls don't stack
		// dialogs.
		if(DZChargeDlg.isDialogShowing()) {
			return ;
		}
		
		final Activity act = (Activity) CMainApp.getCurActivity();
		act.runOnUiThread(new Runnable() {
			public void run() {
				// The amount is passed to the dialog unchanged, styled with the payment-choice
				// theme.
				DZChargeDlg dlg = new DZChargeDlg(act, R.style.Theme_PaymentChooseDialog, money);
				dlg.show();
			}
		});
	}
	
	public String getUserId()
	{
		// Returns the same fixed id on every call.
		return "user@guess.youxi";
	}
	
	public String getUserPass()
	{
		return "";
	}
	//#######################充值对话框#################################
}
