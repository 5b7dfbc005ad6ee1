package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

final class PhoneCardSubmitClickListener implements OnClickListener
{

    PhoneCardSubmitClickListener(RechargePhoneCardActivity rechargephonecardactivity)
    {
        activity = rechargephonecardactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.startRequest(1, 2131099699);
    }

    final RechargePhoneCardActivity activity;
}
