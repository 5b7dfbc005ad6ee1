package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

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
        activity.startRequest(2, 2131099676);
    }

    final RechargeYdtActivity activity;
}
