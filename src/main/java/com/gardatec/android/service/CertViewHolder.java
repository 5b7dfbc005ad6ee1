/*
 * The fields start null and are set by the code that builds each row. The adapter argument is not
 * stored.
 */
package com.gardatec.android.service;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 证书列表一行的视图：IP、状态、创建时间和删除按钮
 */
final class CertViewHolder {

	TextView ipText;

	TextView stateText;

	TextView timeText;

	ImageButton deleteButton;

	CertViewHolder(CertListAdapter adapter) {
	}

}
