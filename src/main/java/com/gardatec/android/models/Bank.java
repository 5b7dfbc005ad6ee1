/*
 * Plain holder that ModelParser fills from each bank element.
 */
package com.gardatec.android.models;

/**
 * 快捷充值可用的银行：类型、名称（选择框显示）和单笔限额（分）
 */
public class Bank {

	public String bank_type;

	public String bank_name;

	public String charge_oncelimit;

}
