/*
 * The list starts empty, so a reply with no card elements leaves it empty, not null.
 */
package com.gardatec.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值卡类型列表应答（元素 card）
 */
public class CardConfig extends BaseModel {

	public List<Card> cards = new ArrayList<Card>();

}
