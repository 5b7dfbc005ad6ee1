/*
 * Subclasses inherit these public fields, so ModelParser fills them for every reply type.
 */
package com.gardatec.android.models;

/**
 * 服务器应答的公共部分：返回码（"0" 为成功）与返回信息
 */
public class BaseModel {

	public String retcode;

	public String retmsg;

}
