/*
 * Plain holder; every field stays null when its element is missing from the reply.
 */
package com.gardatec.android.models;

/**
 * 银行卡支付结果查询应答：pay_result "0" 为已支付，否则 pay_info 说明原因
 */
public class Clpay_Bank_Confirm extends BaseModel {

	public String pay_result;

	public String pay_info;

	public String sp_data;

	public String callback_url;

}
