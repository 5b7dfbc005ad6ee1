/*
 * CertManagerActivity reads currentCertID from the pending session's login to learn which
 * certificate is in use. All fields are strings, flags included, and stay null when absent.
 */
package com.gardatec.android.models;

/**
 * 登录应答：用户资料、会话序号（应答解密用）、配置版本和升级信息、证书信息。currentCertID
 * 是本机选定的证书，不来自应答。
 */
public class Cl_Login extends BaseModel {

	public String trans_seq;

	public String conf_ver;

	public String conf_type;

	public String callback_url;

	public String href_url;

	public String version;

	public String upgrade_desc;

	public String cancel_type;

	public String is_certuser;

	public String cert_list;

	public String mobileno;

	public String cftuid;

	public String purchaser_true_name;

	public String client_ip;

	public String currentCertID;

}
