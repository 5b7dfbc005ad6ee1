/*
 * Plain holder; ModelParser fills it from each card element's same-named children.
 */
package com.gardatec.android.models;

/**
 * 充值卡类型：类型、名称和手续费率（百分之几）
 */
public class Card {

	public String card_type;

	public String name;

	public String rate;

}
