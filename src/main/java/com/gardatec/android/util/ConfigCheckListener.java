/*
 * Click handler for the give-up button of the forced-upgrade dialog. It records the current time
 * in milliseconds under "conf_check_time" + configKey in ConfigPref, releases the pending payment
 * for pid, then finishes the activity with a result chosen by type.
 */
package com.gardatec.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.welviro.guess_cy.R;
import com.gardatec.android.service.NetBaseActivity;
import com.gardatec.android.service.TenpayService;

import java.util.Date;

/**
 * 更新取消的监听处理
 */
final class ConfigCheckListener implements DialogInterface.OnClickListener {
	
	/**
	 * 持有activity引用
	 */
	private final NetBaseActivity activity;
	
	private final String pid;
	
	private final String type;
	
	private final String configKey;
	
	/**
	 * 构造方法，获取当前NetBaseActivity对象的引用
	 * @param act
	 */
	ConfigCheckListener(NetBaseActivity act, String configKey,String pid,String type) {		
		activity = act;	
		this.configKey = configKey;
		this.pid = pid;
		this.type = type;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		String currentTime = Long.toString(new Date().getTime());
		
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		
		prefs = activity.getSharedPreferences("ConfigPref",Context.MODE_PRIVATE);
		// 保存最新一次检查时间
		if (prefs != null) {
			
			editor = prefs.edit();
			editor.putString("conf_check_time"+configKey, currentTime);
			editor.commit();
		}
		
		PendingPayment pending = TenpayService.pendingPayments.get(pid);
		
		if (pending != null) {
			
			pending.release();
		}
		
		// Types "1" and "3" finish with code 2 and "2" with code 0, and "1" carries its own
		// message. Any other type leaves the activity open after the release.
		if ("1".equals(type)) {
			
			activity.finishWithResult(2, R.string.upgrade_cancelled);
			
		}else if ("2".equals(type)) {
			
			activity.finishWithResult(0, R.string.pay_cancel_on_exit);
			
		}else if ("3".equals(type)){
			
			activity.finishWithResult(2, R.string.pay_cancel_on_exit);
		}
	}

}
