/*
 * ModelParser fills mOrderInfoList with one OrderInfo per order_info element. The match uses the
 * item class name, not the field name, and total_fee stays a string.
 */
package com.gardatec.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单的支付信息：令牌、时间戳、商户、描述、收款人和金额（分）；合并订单的每笔在
 * mOrderInfoList 中（元素 order_info）
 */
public class Clpay_Gate extends BaseModel {

	public String token_id;

	public String time_stamp;

	public String bargainor_id;

	public String desc;

	public String bargainor_true_name;

	public String total_fee;

	public List<OrderInfo> mOrderInfoList = new ArrayList<OrderInfo>();

}
