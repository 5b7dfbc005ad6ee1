package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

final class GetCertCancelClickListener
    implements OnClickListener
{

    GetCertCancelClickListener(GetCertActivity getcertactivity)
    {
        activity = getcertactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.startRequest(0, 2131099676);
    }

    final GetCertActivity activity;
}
