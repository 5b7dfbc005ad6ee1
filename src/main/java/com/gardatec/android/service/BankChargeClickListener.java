/*
 * Checks the amount text with InputChecker.validateAmount. A positive result is shown as a long
 * toast; zero or less starts request 1 with the submitting progress text.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.util.InputChecker;

/**
 * 充值：金额合格时向服务器要银行页面
 */
final class BankChargeClickListener implements OnClickListener {

	final RechargeBankActivity activity;

	BankChargeClickListener(RechargeBankActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		int error = InputChecker.validateAmount(activity.charge_money.getText().toString());
		if (error > 0) {
			// The int overload of makeText treats error as a string resource id, so a positive
			// result must be one.
			Toast.makeText(activity.context, error, Toast.LENGTH_LONG).show();
		} else {
			activity.startRequest(1, R.string.progress_submitting);
		}
	}

}
