/*
 * Plain holder; ModelParser sets both fields as raw element text.
 */
package com.gardatec.android.models;

/**
 * 支付执行应答：成功时带回商户数据和回调地址（编码过的）
 */
public class Clpay_Exec_Balance extends BaseModel {

	public String sp_data;

	public String callback_url;

}
