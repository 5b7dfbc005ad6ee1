/*
 * transaction_id is passed on as trans_id when BankBackConfirmListener opens
 * PayBankConfirmActivity.
 */
package com.gardatec.android.models;

/**
 * 网银充值应答：银行页面地址（编码过的）和交易号（查询支付结果用）
 */
public class Clpay_Exec_Bank extends BaseModel {

	public String bank_url;

	public String transaction_id;

}
