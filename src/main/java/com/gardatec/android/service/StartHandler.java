/*
 * On message 0, checks network connectivity. Without a connection it shows an alert with a fixed
 * code string, the network-unavailable text and callingPid; with one it continues through
 * activity.proceed(). Other message codes are ignored.
 */
package com.gardatec.android.service;

import android.os.Handler;
import android.os.Message;

import com.welviro.guess_cy.R;
import com.gardatec.android.util.CommonUtils;

final class StartHandler extends Handler
{

    StartHandler(StartActivity startactivity)
    {
        activity = startactivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 0:
            if(!CommonUtils.isNetworkConnected(activity))
                CommonUtils.showAlert(activity.context, "66200000", activity.context.getString(R.string.network_unavailable), activity.callingPid);
            else
                activity.proceed();
            break;
        }
    }

    final StartActivity activity;
}
