/*
 * Click handler for the order detail page's confirm button. It opens the recharge menu for the
 * same caller pid and amount, then closes the detail page so that the back key does not return to
 * it.
 */
package com.gardatec.android.service;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 确认订单：打开充值菜单，关闭详情页
 */
final class DetailConfirmListener implements OnClickListener {

	final PayCenterDetailActivity activity;

	DetailConfirmListener(PayCenterDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent(activity, RechargeActivity.class)
				.putExtra("CallingPid", activity.callingPid).putExtra("money", activity.money));
		activity.finish();
	}

}
