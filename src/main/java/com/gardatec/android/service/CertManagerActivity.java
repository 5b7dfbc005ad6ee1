/*
 * Certificate screen driven by NetBaseActivity's request cycle. onCreate checks for the caller's
 * pending payment, reads the current and local certificate ids, builds the list and starts request
 * 0. buildRequest supplies the url and params for each type, and handleResponse parses each reply
 * into a model. selectedCertCn, selectedCertType and selectedPosition must be set before request 1
 * starts, because buildRequest and handleResponse read them.
 */
package com.gardatec.android.service;

import android.os.Bundle;
import android.widget.ListView;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.BaseModel;
import com.gardatec.android.models.Cl_Cert_List;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;
import com.gardatec.android.util.RequestParams;

import tencent.com.cftutils.CertUtil;

/**
 * 证书管理：列出用户的证书（状态、创建日期，标出当前使用的和本机的），删除前先询问，
 * 删除后从服务器和列表中去掉。请求 0 查询列表，请求 1 删除选中的证书。
 */
public class CertManagerActivity extends NetBaseActivity {

	String callingPid;

	/**
	 * Null until the first list reply parses; the delete path reads it through getCerts.
	 */
	Cl_Cert_List certList;

	String selectedCertCn;

	String selectedCertType;

	/**
	 * Index in certList.getCerts() of the certificate being deleted; the delete reply removes that
	 * row.
	 */
	int selectedPosition;

	/**
	 * 本次登录使用的证书和本机保存的证书
	 */
	String currentCertCn;

	String localCertCn;

	/**
	 * 证书状态（state 为下标）的文字
	 */
	String[] stateLabels;

	CertListAdapter adapter;

	@Override
	public final RequestParams buildRequest(int type) {
		RequestParams request = new RequestParams();
		request.mode = 1;
		switch (type) {
		case 0:
			request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_cert_list.cgi?ver=2.0&chv=9&req_text=";
			request.params = "";
			break;
		case 1:
			request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_cert_del.cgi?ver=2.0&chv=9&req_text=";
			// Values are joined without encoding; for example, cn X and type Y give
			// "cn=X&crt_type=Y".
			request.params = "cn=" + selectedCertCn + "&crt_type=" + selectedCertType;
			break;
		}
		// Any other type returns a request with only mode set.
		return request;
	}

	@Override
	public final void handleResponse(int type, String response) {
		if (type == 0) {
			Cl_Cert_List list = new Cl_Cert_List();
			// certList is replaced only when parseResponse succeeds; on failure the old list and
			// rows stay.
			if (parseResponse(list, response)) {
				certList = list;
				adapter.notifyDataSetChanged();
			}
		} else if (parseResponse(new BaseModel(), response)) {
			// Removing from getCerts edits certList in place, and notifyDataSetChanged redraws the
			// list from it.
			certList.getCerts().remove(selectedPosition);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.cert_manager_title);

		callingPid = getIntent().getStringExtra("CallingPid");
		// Registration happens before the session check, so the caller is registered even on the
		// error path.
		callerRegistrar.register(callingPid);
		PendingPayment session = TenpayService.pendingPayments.get(callingPid);
		if (null == session) {
			// On a missing session the alert shows and onCreate returns early, so no adapter is
			// created and no request starts.
			CommonUtils.showAlert(context, "66200004", "Parameter Error", callingPid);
			return;
		}
		stateLabels = getResources().getStringArray(R.array.cert_states);
		// currentCertCn is null when the session has no login.
		currentCertCn = session.getLogin() == null ? null : session.getLogin().currentCertID;
		CertUtil certUtil = CertUtil.getInstance();
		certUtil.resetCertPath(this, callingPid);
		localCertCn = certUtil.getCertId();

		ListView listView = new ListView(this);
		adapter = new CertListAdapter(this, this);
		listView.setAdapter(adapter);
		setContentView(listView);
		// Request 0 starts only after the adapter exists, because handleResponse calls
		// notifyDataSetChanged on it.
		startRequest(0, R.string.progress_loading_certs);
	}

}
