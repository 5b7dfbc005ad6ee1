package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 看完订单详情：关闭详情页
 */
final class DetailConfirmListener implements OnClickListener {

	final PayCenterDetailActivity activity;

	DetailConfirmListener(PayCenterDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}

}
