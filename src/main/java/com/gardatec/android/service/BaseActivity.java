/*
 * Base activity whose context field is the activity itself. exitOnBack hands the back key to
 * CommonUtils.showExitDialog and passes other keys to Activity.onKeyDown.
 */
package com.gardatec.android.service;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.gardatec.android.util.CommonUtils;

/**
 * 插件页面的基类，context 即页面本身
 */
public class BaseActivity extends Activity {

	protected Context context = this;

	/**
	 * 返回键询问是否退出支付（退出时调用方 pid 得到 "2"），其他键照常处理
	 */
	protected boolean exitOnBack(int keyCode, KeyEvent event, String pid) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtils.showExitDialog(context, pid);
			// Returning true consumes the back key, so the activity does not close before the
			// dialog is answered.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
