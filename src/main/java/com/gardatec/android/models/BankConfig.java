/*
 * The list starts empty, so a reply without bank elements leaves it empty, not null.
 */
package com.gardatec.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷充值的银行列表应答（元素 bank）
 */
public class BankConfig extends BaseModel {

	public List<Bank> banks = new ArrayList<Bank>();

}
