/*
 * Opens the recharge page for the menu row that was tapped. It passes the caller pid and amount,
 * and uses the row position as the request code.
 */
package com.gardatec.android.service;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * 充值菜单的第 i 项以请求码 i 打开它的充值页（带 CallingPid 和金额）：0 快捷充值，1 网银充值，
 * 2 充值卡充值
 */
final class RechargeItemClickListener implements OnItemClickListener {

	/**
	 * The order must match the menu rows. Position 1, for example, opens RechargeBankActivity with
	 * request code 1.
	 */
	private static final Class<?>[] SCREENS = { RechargeYdtActivity.class, RechargeBankActivity.class,
			RechargePhoneCardActivity.class };

	final RechargeActivity activity;

	RechargeItemClickListener(RechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, SCREENS[position]);
		intent.putExtra("CallingPid", activity.callingPid);
		intent.putExtra("money", activity.money);
		// The request code equals the position, so the menu can tell which recharge page returned
		// a result.
		activity.startActivityForResult(intent, position);
	}

}
