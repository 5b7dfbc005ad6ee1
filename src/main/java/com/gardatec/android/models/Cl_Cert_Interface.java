/*
 * crt stays null when the reply has no crt element.
 */
package com.gardatec.android.models;

/**
 * 证书接口的应答：申请成功时带签发的证书（crt，Base64 的 X.509）
 */
public class Cl_Cert_Interface extends BaseModel {

	public String crt;

	public String getCrt() {
		return crt;
	}

}
