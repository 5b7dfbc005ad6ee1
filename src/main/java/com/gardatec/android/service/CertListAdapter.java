/*
 * Binds the certificate list held by CertManagerActivity to list rows, showing each certificate's
 * IP, creation date and state label, and attaching a delete listener to each row. The adapter
 * keeps no copy of the data. Every call reads activity.certList directly, so the rows reflect
 * whatever that list holds when the list view next rebinds.
 */
package com.gardatec.android.service;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.CertDetail;

final class CertListAdapter extends BaseAdapter
{

    public CertListAdapter(CertManagerActivity certmanageractivity, Activity hostActivity)
    {
        activity = certmanageractivity;
        inflater = LayoutInflater.from(hostActivity);
    }

    @Override
    public final int getCount()
    {
        // The count is zero when either certList or its cert collection is null, so an unloaded
        // list shows as empty instead of failing.
        int i;
        if(activity.certList != null && activity.certList.getCerts() != null)
            i = activity.certList.getCerts().size();
        else
            i = 0;
        return i;
    }

    @Override
    public final Object getItem(int i)
    {
        // getItem returns the boxed position, not the CertDetail, so callers that need data must
        // index certList themselves.
        return Integer.valueOf(i);
    }

    @Override
    public final long getItemId(int i)
    {
        return (long)i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // This is the view-holder pattern: a new row is inflated and its child views are cached in
        // the tag once, and a recycled row reuses the cached holder without further lookups.
        View itemView = view;
        CertViewHolder holder;
        if(itemView == null)
        {
            itemView = inflater.inflate(R.layout.dz_item_charge_bak, null);
            holder = new CertViewHolder(this);
            holder.ipText = (TextView)itemView.findViewById(R.id.t1Layout);
            holder.stateText = (TextView)itemView.findViewById(R.id.appsafe);
            holder.timeText = (TextView)itemView.findViewById(R.id.appSize);
            holder.deleteButton = (ImageButton)itemView.findViewById(R.id.intrLayout);
            itemView.setTag(holder);
        } else
        {
            holder = (CertViewHolder)itemView.getTag();
        }
        String cn = ((CertDetail)activity.certList.getCerts().get(i)).cn;
        String clientIp = ((CertDetail)activity.certList.getCerts().get(i)).client_ip;
        // client_ip is shown when it is non-empty; when it is null or "", user_ip is shown
        // instead.
        if(clientIp == null || "".equals(clientIp))
            holder.ipText.setText(((CertDetail)activity.certList.getCerts().get(i)).user_ip);
        else
            holder.ipText.setText(((CertDetail)activity.certList.getCerts().get(i)).client_ip);
        String createTime = ((CertDetail)activity.certList.getCerts().get(i)).create_time;
        // A fresh listener is attached on every bind, so a recycled row's button always refers to
        // the row index it currently displays.
        holder.deleteButton.setOnClickListener(new CertDeleteClickListener(this, i));
        String createDate;
        int stateIndex;
        int spaceIndex;
        if(createTime != null)
        {
            // keep only the date part before the first space
            spaceIndex = createTime.indexOf(" ");
            // Only text before the first space is kept, so "abc def" shows as "abc". With no
            // space, or a space at index 0, the whole string is kept.
            if(spaceIndex > 0)
                createDate = createTime.substring(0, spaceIndex);
            else
                createDate = createTime;
        } else
        {
            createDate = "";
        }
        holder.timeText.setText((new StringBuilder(String.valueOf(activity.getResources().getString(R.string.cert_create_time)))).append(createDate).toString());
        String state = ((CertDetail)activity.certList.getCerts().get(i)).state;
        // A null or empty state maps to label index 0. Any other value is parsed as a decimal
        // index into activity.stateLabels.
        if(state == null || "".equals(state))
            stateIndex = 0;
        else
            stateIndex = Integer.parseInt(state);
        // The in-use suffix takes precedence over the on-device suffix, so a cn matching both
        // currentCertCn and localCertCn shows only the in-use text.
        if(activity.currentCertCn != null && activity.currentCertCn.equals(cn))
            holder.stateText.setText((new StringBuilder(String.valueOf(activity.stateLabels[stateIndex]))).append(activity.getResources().getString(R.string.cert_in_use)).toString());
        else
        if(activity.localCertCn != null && activity.localCertCn.equals(cn))
            holder.stateText.setText((new StringBuilder(String.valueOf(activity.stateLabels[stateIndex]))).append(activity.getResources().getString(R.string.cert_on_device)).toString());
        else
            holder.stateText.setText(activity.stateLabels[stateIndex]);
        return itemView;
    }

    /**
     * This field is package-visible because CertDeleteClickListener reaches the activity through
     * the adapter.
     */
    final CertManagerActivity activity;
    private LayoutInflater inflater;
}
