/*
 * Only swaps visibility: bankLayout is hidden and formLayout shown, and bankWeb is neither
 * reloaded nor cleared.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 关闭银行页面，回到充值表单
 */
final class BankCloseClickListener implements OnClickListener {

	final RechargeBankActivity activity;

	BankCloseClickListener(RechargeBankActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.bankLayout.setVisibility(View.GONE);
		activity.formLayout.setVisibility(View.VISIBLE);
	}

}
