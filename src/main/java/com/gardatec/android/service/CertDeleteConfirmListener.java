/*
 * Handles the OK button of the delete-certificate dialog by starting request type 1 on the
 * certificate manager activity, reached through the parent listener's adapter, with a
 * deleting-certificate progress message.
 */
package com.gardatec.android.service;

import android.content.DialogInterface;

import com.welviro.guess_cy.R;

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
        parent.adapter.activity.startRequest(1, R.string.progress_deleting_cert);
    }

    final CertDeleteClickListener parent;
}
