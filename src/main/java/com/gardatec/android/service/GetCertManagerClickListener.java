/*
 * Dialog button handler that opens CertManagerActivity from GetCertActivity, passing the
 * activity's callingPid under the "CallingPid" extra so the next screen receives the same caller
 * value.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;
import android.content.Intent;

final class GetCertManagerClickListener
    implements android.content.DialogInterface.OnClickListener
{

    GetCertManagerClickListener(GetCertActivity getcertactivity)
    {
        activity = getcertactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent(activity.context, CertManagerActivity.class);
        intent.putExtra("CallingPid", activity.callingPid);
        activity.startActivity(intent);
    }

    final GetCertActivity activity;
}
