/*
 * Per-caller payment state, with Lombok getters and setters for every field. cancel and release
 * clear different subsets. cancel drops login and prepay when the account is switched. release
 * drops prepay, payInfo, spData and callbackUrl at the end of each pay call, so login, orderId,
 * title and qqid outlive a payment.
 */
package com.gardatec.android.util;

import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.models.Clpay_Gate;
import com.gardatec.android.models.Ydt_Prepay;

import lombok.Getter;
import lombok.Setter;

/**
 * 一个调用方（按 pid）正在进行的支付：登录信息、订单的支付信息、预支付、支付结果带回的商户
 * 数据和回调地址，以及订单号、标题和 QQ 号
 */
@Getter
@Setter
public final class PendingPayment {

	private Cl_Login login;

	private Clpay_Gate payInfo;

	private Ydt_Prepay prepay;

	private String spData;

	private String callbackUrl;

	private String orderId;

	private String title;

	private String qqid;

	/**
	 * 注销：丢弃登录和依赖它的预支付
	 */
	public void cancel() {
		login = null;
		prepay = null;
	}

	/**
	 * 结束本次支付：丢弃本次支付得到的数据，登录保留
	 */
	public void release() {
		prepay = null;
		payInfo = null;
		spData = null;
		callbackUrl = null;
	}

}
