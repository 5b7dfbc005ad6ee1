/*
 * Applies for a user certificate, confirmed by an SMS code, for the payment session of the calling
 * pid. onCreate finds the shared PendingPayment, shows the masked phone number and sends request
 * type 0 straight away. Submit leads to request type 1, which carries a CSR generated by CertUtil
 * together with the login's details and the typed code. On success, the returned certificate is
 * imported and its id is stored in the session login, where ExecYdtActivity reads it when signing.
 * One return code instead opens a dialog whose buttons are handled by separate listeners.
 */
package com.gardatec.android.service;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.BaseModel;
import com.gardatec.android.models.Cl_Cert_Interface;
import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.models.ModelParseException;
import com.gardatec.android.models.ModelParser;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;
import com.gardatec.android.util.RequestParams;

import tencent.com.cftutils.CertUtil;

public class GetCertActivity extends NetBaseActivity {
	String callingPid;
	PendingPayment session;
	/**
	 * Holds the code from the most recent submit.
	 */
	String verifyCode = null;
	EditText verifyInput;
	
	@Override
	public final RequestParams buildRequest(int type) {
		RequestParams request = new RequestParams();
		StringBuffer str;
		// The URL and mode set here apply to both request types; only params differ.
		request.mode = 1;
		request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_cert_interface.cgi?ver=2.0&chv=9&req_text=";
		
		switch(type) {
		case 0:
			request.params = "request_type=3301";
			break;
		case 1:
			Cl_Login user = session.getLogin();
			
			// The card fields are fixed values, not taken from the session.
			str = new StringBuffer()
			.append("request_type=2301&op_type=2")
			.append("&card_type=").append("1")
			.append("&card_id=").append("1111111111111")
			.append("&card_path=").append("/data/data/com.gardatec.android.service/")
			.append("&crt_csr=");
			// The certificate path is reset to this caller before the CSR is generated from
			// cftuid, true name, qqid and client IP.
			CertUtil certUtil = CertUtil.getInstance();
			certUtil.resetCertPath(this, callingPid);
			str.append(certUtil.getCertApplyCSR(user.cftuid,user.purchaser_true_name, session.getQqid(), user.client_ip))//由终端生成
			.append("&crt_type=").append("2")
			.append("&true_name=").append(Uri.encode(user.purchaser_true_name))//真实姓名
			.append("&qqid=").append(session.getQqid())
			.append("&mobile_no=").append(user.mobileno)
			.append("&crt_addr=").append(Uri.encode(android.os.Build.MODEL));
			String model = "android.os.Build.MODEL = " + android.os.Build.MODEL;
			str.append("&client_ip=").append(user.client_ip);
			
			// The code is trimmed, saved in verifyCode and appended last.
			verifyCode = verifyInput.getText().toString().trim();
			request.params = str.append("&verifycode=").append(verifyCode).toString();
			break;
		default:
			return request;
		}
		
		return request;
	}

	@Override
	public final void handleResponse(int type, String response) {
		if (null == response) {
			Toast.makeText(context, R.string.response_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		switch(type) {
		case 0:
			try {
				BaseModel base = new BaseModel();
				ModelParser.parse(base, response);
				CommonUtils.handleRetcode(context, base, callingPid);
			} catch (ModelParseException e) {
				CommonUtils.showErrorToast(context);
			}
			break;
		case 1:
			try {
				Cl_Cert_Interface cert_interface = new Cl_Cert_Interface();
				ModelParser.parse(cert_interface, response);
				// Return code 66221151 is checked before handleRetcode, so that code never reaches
				// the generic handling; it opens a two-button dialog instead.
				if ("66221151".equals(cert_interface.retcode)) {
					new AlertDialog.Builder(context)
					.setTitle(R.string.cert_dialog_title)
					.setMessage(R.string.cert_limit_msg)
					.setPositiveButton(R.string.btn_ok, new GetCertManagerClickListener(this))
					.setNegativeButton(R.string.btn_give_up, new CancelCertDialogListener(this))
					.create()
					.show();
				} else if(CommonUtils.handleRetcode(context, cert_interface, callingPid)) {
					// If the reply has no certificate, the screen stays open.
					String cert = cert_interface.getCrt();
					if (null != cert) {
						CertUtil certUtil = CertUtil.getInstance();
						certUtil.resetCertPath(this, callingPid);
						certUtil.importCert(cert);
						// This stored id is the cn and signing key id that ExecYdtActivity uses
						// for certificate users.
						session.getLogin().currentCertID = certUtil.getCertId();
						// The soft keyboard is hidden before finish.
						InputMethodManager imm = (InputMethodManager) verifyInput.getContext().
								getSystemService(Context.INPUT_METHOD_SERVICE); 
						imm.hideSoftInputFromWindow(verifyInput.getWindowToken(),0);
						finish();
					}
				}
			} catch (ModelParseException e) {
				CommonUtils.showErrorToast(context);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_item_view);
		
		callingPid = getIntent().getStringExtra("CallingPid");
		callerRegistrar.register(callingPid);
		session = (PendingPayment) TenpayService.pendingPayments.get(callingPid);
		// With no session, an alert is shown and onCreate returns before the views are set up and
		// before the first request.
		if (null == session) {
			CommonUtils.showAlert(context, "66200004", "Parameter Error", callingPid);
			return;
		}
		
		TextView appDesc = (TextView)findViewById(R.id.appDesc);
		appDesc.setText(R.string.apply_cert);
		TextView appCount = (TextView)findViewById(R.id.appCount);
		String phoneno = session.getLogin().mobileno;
		// The phone number is masked the same way as on the payment screen; with a null number,
		// only the prefix and suffix are shown and no color spans are applied.
		if (phoneno!=null) {
			appCount.setText(new StringBuilder(getResources().getString(R.string.sms_sent_prefix)).append(phoneno.substring(0, 3)).append("****").append(phoneno.substring(7)).append(getResources().getString(R.string.sms_sent_suffix)).toString(), BufferType.SPANNABLE);
			
			Spannable sp = (Spannable) appCount.getText();
			sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.phone_highlight)), 8, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(Color.BLACK), 19, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			appCount.setText(new StringBuilder(getResources().getString(R.string.sms_sent_prefix)).append(getResources().getString(R.string.sms_sent_suffix)).toString(), BufferType.SPANNABLE);
		}
		
		
		verifyInput = (EditText) findViewById(R.id.txt_downinfo);
		Button resend = (Button) findViewById(R.id.downprogress);
		Button submit = (Button) findViewById(R.id.txt_downprogress);
		submit.setText(R.string.apply_cert);
		submit.setOnClickListener(new GetCertSubmitClickListener(this));
		resend.setOnClickListener(new GetCertResendClickListener(this));
		// Request type 0 is sent as soon as the screen is built, without waiting for a tap on
		// resend.
		startRequest(0, R.string.progress_requesting);
	}

	@Override
	protected void onDestroy() {
		// the input field is not set up when the session was missing
		if (verifyInput != null) {
			InputMethodManager imm = (InputMethodManager) verifyInput.getContext().
					getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(verifyInput.getWindowToken(),0);
		}
		super.onDestroy();
	}
}
