/*
 * getCerts returns the live list, so removing from it, as CertManagerActivity does, changes this
 * model.
 */
package com.gardatec.android.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 证书列表的应答：每张证书一个 cert_detail 元素
 */
public class Cl_Cert_List extends BaseModel {

	public List<CertDetail> certs = new ArrayList<CertDetail>();

	public List<CertDetail> getCerts() {
		return certs;
	}

}
