/*
 * Checks account input fields and shows a toast with a custom layout on the current activity's UI
 * thread, so callers may be on any thread.
 */
package com.welviro.social;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.samsoft.facade.CMainApp;

/**
 * 一些共通的函数
 *
 */
public class DZSocialCommon {
	public static boolean isEmailFormatValid(String email) {
		return
			// 1. 验证邮箱的合法性
			email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*") ||
			// 2. 验证手机号, 允许4-15位数字
			email.matches("^[0-9]{4,15}$");
	}
	
	public static boolean isNicknameValid(String nick) {
		// At least one ASCII letter, digit or CJK character from the given range; empty strings,
		// spaces and underscores fail.
		return nick.matches("^[A-Za-z0-9\u4e00-\u9fa5]+$");
	}
	
	public static void showToast(final String msg) {
		// With no current activity the message is dropped without error; the int overload makes
		// the same check before resolving its string.
		final Activity act = (Activity) CMainApp.getCurActivity();
		if (null != act) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LayoutInflater inflater = act.getLayoutInflater();
					View toastRoot = inflater.inflate(R.layout.dz_toast, null);
					
					TextView message = (TextView) toastRoot.findViewById(R.id.message);
					message.setText(msg);
			
					Toast toastStart = new Toast(act);
					toastStart.setGravity(Gravity.TOP, 0, 10);
					toastStart.setDuration(Toast.LENGTH_LONG);
					toastStart.setView(toastRoot);
					toastStart.show();
				}
			});
		}
		
	}
	
	public static void showToast(final int resid) {
		final Activity act = (Activity) CMainApp.getCurActivity();
		if (null != act) {
			showToast(act.getResources().getString(resid));
		}
	}
}
