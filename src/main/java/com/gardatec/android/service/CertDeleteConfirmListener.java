package com.gardatec.android.service;

import android.content.DialogInterface;

final class CertDeleteConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    CertDeleteConfirmListener(CertDeleteClickListener certdeleteclicklistener)
    {
        parent = certdeleteclicklistener;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        parent.adapter.activity.startRequest(1, 2131099772);
    }

    final CertDeleteClickListener parent;
}
