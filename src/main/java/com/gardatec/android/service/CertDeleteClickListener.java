/*
 * When a certificate row's delete button is tapped, this listener copies that row's cn, crt_type
 * and position into the owning CertManagerActivity and then shows a confirm dialog. The dialog's
 * OK and Cancel handlers both receive this listener. The selection has to be stored before the
 * dialog appears, because the confirm path acts on the activity's selected fields rather than on
 * this row.
 */
package com.gardatec.android.service;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.CertDetail;

final class CertDeleteClickListener
    implements OnClickListener
{

    /**
     * position is the adapter row index captured at bind time; it is used to index
     * activity.certList each time the button is clicked.
     */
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
        (new AlertDialog.Builder(adapter.activity)).setTitle(R.string.dialog_title_tip).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.cert_delete_prompt).setPositiveButton(R.string.btn_ok, new CertDeleteConfirmListener(this)).setNegativeButton(R.string.btn_cancel, new CertDeleteCancelListener(this)).create().show();
    }

    final CertListAdapter adapter;
    private final int position;
}
