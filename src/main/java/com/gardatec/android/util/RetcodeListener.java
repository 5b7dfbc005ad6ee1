/*
 * Dialog button that passes its fixed retcode and retmsg, with null as the third value, for the
 * pid. It then finishes the page; a context that isn't an Activity is left open.
 */
package com.gardatec.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 把返回码和返回信息交给等待的调用方，并关闭当前页面
 */
final class RetcodeListener implements DialogInterface.OnClickListener {

	private final String retcode;

	private final String retmsg;

	private final String pid;

	private final Context context;

	RetcodeListener(String retcode, String retmsg, String pid, Context context) {
		this.retcode = retcode;
		this.retmsg = retmsg;
		this.pid = pid;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CommonUtils.returnToService(retcode, retmsg, null, pid);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

}
