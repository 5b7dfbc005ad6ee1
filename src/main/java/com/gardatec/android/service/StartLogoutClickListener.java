/*
 * Dialog handler that first cancels any PendingPayment stored in TenpayService.pendingPayments
 * under this callingPid. It then opens LoginActivity with callingPid and money and finishes the
 * current activity's context.
 */
package com.gardatec.android.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.gardatec.android.util.PendingPayment;

final class StartLogoutClickListener
    implements android.content.DialogInterface.OnClickListener
{

    StartLogoutClickListener(StartActivity startactivity)
    {
        activity = startactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        PendingPayment pendingpayment = (PendingPayment)TenpayService.pendingPayments.get(activity.callingPid);
        // Having no pending payment for this caller is allowed; in that case only the switch to
        // LoginActivity happens.
        if(pendingpayment != null)
            pendingpayment.cancel();
        Intent intent = new Intent();
        intent.putExtra("CallingPid", activity.callingPid);
        intent.putExtra("money", activity.money);
        intent.setClass(activity.context, LoginActivity.class);
        activity.context.startActivity(intent);
        ((Activity)activity.context).finish();
    }

    final StartActivity activity;
}
