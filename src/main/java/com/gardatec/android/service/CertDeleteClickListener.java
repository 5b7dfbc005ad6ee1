package com.gardatec.android.service;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.gardatec.android.models.CertDetail;

final class CertDeleteClickListener
    implements OnClickListener
{

    CertDeleteClickListener(CertListAdapter certlistadapter, int i)
    {
        adapter = certlistadapter;
        position = i;
    }

    @Override
    public final void onClick(View view)
    {
        CertManagerActivity activityForCn = adapter.activity;
        String cn = ((CertDetail)adapter.activity.certList.getCerts().get(position)).cn;
        activityForCn.selectedCertCn = cn;
        CertManagerActivity activityForType = adapter.activity;
        String certType = ((CertDetail)adapter.activity.certList.getCerts().get(position)).crt_type;
        activityForType.selectedCertType = certType;
        adapter.activity.selectedPosition = position;
        (new AlertDialog.Builder(adapter.activity)).setTitle(2131099650).setIcon(android.R.drawable.ic_dialog_alert).setMessage(2131099768).setPositiveButton(2131099652, new CertDeleteConfirmListener(this)).setNegativeButton(2131099653, new CertDeleteCancelListener(this)).create().show();
    }

    final CertListAdapter adapter;
    private final int position;
}
