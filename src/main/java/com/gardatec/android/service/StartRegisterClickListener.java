/*
 * Dialog button handler that moves from StartActivity to RegisterActivity, forwarding callingPid
 * and money as extras. It then finishes StartActivity so that back navigation does not return to
 * it.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;
import android.content.Intent;

final class StartRegisterClickListener
    implements android.content.DialogInterface.OnClickListener
{

    StartRegisterClickListener(StartActivity startactivity)
    {
        activity = startactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent();
        intent.setClass(activity.context, RegisterActivity.class);
        intent.putExtra("CallingPid", activity.callingPid);
        intent.putExtra("money", activity.money);
        activity.context.startActivity(intent);
        activity.finish();
    }

    final StartActivity activity;
}
