/*
 * Built by ModelParser for each order_info element; its fields hold raw text.
 */
package com.gardatec.android.models;

/**
 * 合并订单中的一笔：描述、收款人、金额（分）
 */
public class OrderInfo {

	public String desc;

	public String bargainor_true_name;

	public String total_fee;

}
