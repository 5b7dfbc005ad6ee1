package com.gardatec.android.models;

/**
 * 网银充值应答：银行页面地址（编码过的）
 */
public class Clpay_Exec_Bank extends BaseModel {

	public String bank_url;

}
