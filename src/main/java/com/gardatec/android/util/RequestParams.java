/*
 * Plain mutable request description, filled field by field by a page's buildRequest, as
 * SuggestActivity does.
 */
package com.gardatec.android.util;

/**
 * 一次请求：地址、发送类型（交给响应处理器的消息类型，1、2、4 处理应答）、参数；
 * errorMessage 非空时不发送，只提示它
 */
public final class RequestParams {

	public int mode;

	public String url;

	public String params;

	public String errorMessage;

}
