/*
 * Calls reload on the activity's bankWeb, repeating the current page's load; nothing else changes.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 重新载入银行页面
 */
final class BankReloadClickListener implements OnClickListener {

	final RechargeBankActivity activity;

	BankReloadClickListener(RechargeBankActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.bankWeb.reload();
	}

}
