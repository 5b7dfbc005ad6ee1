/*
 * Plain holder filled by ModelParser. All values stay as received text, with null for any element
 * missing from the reply.
 */
package com.gardatec.android.models;

/**
 * 银行卡快捷支付的预支付应答：短信验证码已发往 mobile，提交时带回这些字段
 */
public class Ydt_Prepay extends BaseModel {

	public String bank_type;

	public String bank_data;

	public String pay_type;

	public String request_text;

	public String bank_sign;

	public String transaction_id;

	public String bargainor_id;

	public String purchaser_id;

	public String confirm_url;

	public String token;

	public String mobile;

	public String auth_params;

}
