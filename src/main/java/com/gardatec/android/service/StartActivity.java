/*
 * Entry page of a payment. onCreate stores the caller's pid and amount from the intent and posts
 * message 0 to StartHandler. proceed runs once the network check passes and reads the caller's
 * PendingPayment from TenpayService.pendingPayments to decide which buttons to show.
 */
package com.gardatec.android.service;

import android.app.AlertDialog;
import android.os.Bundle;

import com.welviro.guess_cy.R;
import com.gardatec.android.util.PendingPayment;

/**
 * 支付起始页（TenpayService 打开）：检查网络（StartHandler 的消息 0），网络不可用时提示并把
 * 结果交回调用方；否则让用户选择登录、注册，已登录时还可切换帐号。
 */
public class StartActivity extends BaseActivity {

	/**
	 * The caller's pid from the CallingPid extra, used by proceed as the key into pendingPayments.
	 */
	String callingPid;

	/**
	 * 服务收到的金额（元），经登录交给充值页
	 */
	String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callingPid = getIntent().getStringExtra("CallingPid");
		money = getIntent().getStringExtra("money");
		new StartHandler(this).sendEmptyMessage(0);
	}

	/**
	 * 网络可用：显示登录、注册（已登录时加切换帐号）的选择框
	 */
	void proceed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setTitle(R.string.start_title)
		.setMessage(R.string.start_message)
		.setPositiveButton(R.string.start_login, new StartLoginClickListener(this))
		.setNeutralButton(R.string.start_register, new StartRegisterClickListener(this))
		.setCancelable(false);
		PendingPayment pending = TenpayService.pendingPayments.get(callingPid);
		// The third button appears only when an entry exists for the pid and it still holds a
		// login. PendingPayment.cancel clears that login.
		if (pending != null && pending.getLogin() != null) {
			builder.setNegativeButton(R.string.start_logout, new StartLogoutClickListener(this));
		}
		builder.create().show();
	}

}
