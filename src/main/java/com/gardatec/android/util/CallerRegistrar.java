/*
 * Mutable holder for one pid; getPid returns null until register is called.
 */
package com.gardatec.android.util;

/**
 * 记录页面所服务的调用方 pid，页面的请求和返回结果都归到它名下
 */
public final class CallerRegistrar {

	private String pid;

	public void register(String pid) {
		this.pid = pid;
	}

	public String getPid() {
		return pid;
	}

}
