/*
 * ModelParser builds one per cert_detail element, because the names match once underscores and
 * case are ignored.
 */
package com.gardatec.android.models;

/**
 * 用户的一张证书：证书号（cn）、类型、申请时的终端 IP 和用户 IP、创建时间、状态
 */
public class CertDetail {

	public String cn;

	public String crt_type;

	public String client_ip;

	public String user_ip;

	public String create_time;

	public String state;

}
