/*
 * Immutable-looking name/value pair for request parameters: it satisfies NameValuePair so it can
 * go wherever that interface is expected, and it keeps the creating RequestParams in the
 * package-visible owner field, with no setter ever changing name or value.
 */
package com.gardatec.android.http;

import com.gardatec.android.util.RequestParams;

import org.apache.http.NameValuePair;

/**
 * 封装请求名值对
 */
public final class NameValueParam implements NameValuePair {

	/**
	 * 包装类的参数名
	 */
	private String name;

	/**
	 * 包装类的参数值
	 */
	private String value;

	/**
	 * 持有该对象的实例
	 */
	final RequestParams owner;

	/**
	 * 唯一的构造函数
	 */
	public NameValueParam(RequestParams owner, String name, String value) {

		this.owner = owner;
		this.name = name;
		this.value = value;

	}

	/**
	 * @see org.apache.http.NameValuePair#getName()
	 */
	@Override
	public final String getName() {

		return this.name;

	}

	/**
	 * @see org.apache.http.NameValuePair#getValue()
	 */
	@Override
	public final String getValue() {

		return this.value;

	}

}
