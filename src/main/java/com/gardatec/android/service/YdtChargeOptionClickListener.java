/*
 * Starts request 2 on RechargeYdtActivity with a requesting progress message, without any input
 * checks.
 */
package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

import com.welviro.guess_cy.R;

final class YdtChargeOptionClickListener
    implements OnClickListener
{

    YdtChargeOptionClickListener(RechargeYdtActivity rechargeydtactivity)
    {
        activity = rechargeydtactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.startRequest(2, R.string.progress_requesting);
    }

    final RechargeYdtActivity activity;
}
