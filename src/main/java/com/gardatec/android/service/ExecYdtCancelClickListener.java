package com.gardatec.android.service;

import android.view.View;
import android.view.View.OnClickListener;

final class ExecYdtCancelClickListener
    implements OnClickListener
{

    ExecYdtCancelClickListener(ExecYdtActivity execydtactivity)
    {
        activity = execydtactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.startRequest(0, 2131099676);
    }

    final ExecYdtActivity activity;
}
