/*
 * List adapter for the recharge menu. Each row is a TextView showing menuItems[position] with the
 * icon at the same position in menuIcons.
 */
package com.gardatec.android.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 充值菜单的行：charge_order 的文字，左边是同一位置的 menuIcons 图标
 */
final class RechargeMenuAdapter extends BaseAdapter {

	private final Context context;

	private final RechargeActivity activity;

	RechargeMenuAdapter(Context context, RechargeActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The count comes from menuItems only, so menuIcons must have at least as many entries.
		return activity.menuItems.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.menuItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView. Every attribute is set again, so
		// nothing from the row's earlier position remains.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		row.setText(activity.menuItems[position]);
		row.setTextSize(18);
		row.setPadding(16, 24, 16, 24);
		row.setCompoundDrawablePadding(16);
		row.setCompoundDrawablesWithIntrinsicBounds(activity.menuIcons[position], 0, 0, 0);
		return row;
	}

}
