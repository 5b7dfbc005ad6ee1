/*
 * Runs the SMS-code confirmation step for a pending payment, in one of three flows chosen by the
 * isFastPay and isDirectFastPay extras. onCreate reads the extras and finds the shared
 * PendingPayment by calling pid. It then shows a masked phone number and hands the resend and
 * submit buttons to listener objects. buildRequest(0) builds the resend request and
 * handleResponse(0) may replace the session's prepay with the reply. buildRequest(1) builds the
 * submit request from the typed code, the encrypted password and, for certificate users, a
 * certificate signature. A successful handleResponse(1) stores the merchant data and callback URL
 * and then opens PaySuccessActivity.
 */
package com.gardatec.android.service;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.BaseModel;
import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.models.Clpay_Exec_Balance;
import com.gardatec.android.models.ModelParseException;
import com.gardatec.android.models.ModelParser;
import com.gardatec.android.models.Ydt_Prepay;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;
import com.gardatec.android.util.RequestParams;
import com.gardatec.android.util.StringEncoder;

import tencent.com.cftutils.BCDEncUtil;
import tencent.com.cftutils.Base64EncUtil;
import tencent.com.cftutils.CertUtil;
import tencent.com.cftutils.PassWdEncUtil;

public class ExecYdtActivity extends NetBaseActivity {
	String mobile;
	String password;
	String bankType;
	String bindSerial;
	String chargeFee;
	String callingPid;
	/**
	 * fastPay and directFastPay select the flow; when both are true, buildRequest(0) and
	 * handleResponse(0) follow fastPay while buildRequest(1) follows directFastPay.
	 */
	boolean fastPay;
	boolean directFastPay;
	/**
	 * Ready-made parameter string from the intent, sent unchanged as the directFastPay resend
	 * request.
	 */
	String req;
	/**
	 * Looked up by callingPid in TenpayService.pendingPayments; its prepay, login and payInfo
	 * supply most request fields, and this activity writes the new prepay, sp_data and callback
	 * URL back into it.
	 */
	PendingPayment session;
	String bindFlag;
	String placeholder = null;
	EditText verifyInput;
	

	@Override
	public final RequestParams buildRequest(int type) {
		// Type 0 is the resend and type 1 the submit; any other type returns an empty request.
		RequestParams request = new RequestParams();
		Ydt_Prepay prepay = session.getPrepay();
		Cl_Login login = session.getLogin();
		StringBuffer str;
		switch(type) {
		case 0:
			if(fastPay){
				request.mode = 1;
				request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/clpay_fastpay_bindpay.cgi?ver=2.0&chv=9&req_text=";
				str = new StringBuffer();
				str.append("token_id=").append(session.getPayInfo().token_id)
				.append("&bank_type=").append(bankType);
				str.append("&p=");
				// The p value is three parts with no separators: the BCD-encoded timestamp, the
				// fixed hex string, then the encrypted password; here the timestamp is the one
				// PassWdEncUtil reports after encryptPasswd runs.
				PassWdEncUtil encUtil = new PassWdEncUtil();
				
				encUtil.encryptPasswd(password);
					String cftPwd = encUtil.getEncryptPasswd();
					String time = encUtil.getTimeStamp();
					String key = new BCDEncUtil().BcdEncode(time);
					str.append(key);
					str.append("F06EEC41F40952D6124BB16CBEBB073883A9FFCF");
					str.append(cftPwd);
				
				str.append("&bind_serial=").append(bindSerial)
				.append("&charge_fee=").append(chargeFee);
			}
			else if(directFastPay){
				request.mode = 1;
				request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/clpay_fastpay_pay.cgi?ver=2.0&chv=9&req_text=";
				// Returns at once because params come from req; the shared params assignment after
				// the switch is skipped.
				request.params = req;
				return request;
			}else{
				request.mode = 1;
				// In the plain flow, the resend echoes the session prepay's fields; only bank_data
				// is URI-encoded, the rest are appended as they are.
				request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_ydtchong_resndsms.cgi?ver=2.0&chv=9&req_text=";
				
				str = new StringBuffer();
				str.append("bank_type=").append(prepay.bank_type)
				.append("&bank_data=").append(Uri.encode(prepay.bank_data))
				.append("&pay_type=").append(prepay.pay_type)
				.append("&request_text=").append(prepay.request_text)
				.append("&bank_sign=").append(prepay.bank_sign)
				.append("&transaction_id=").append(prepay.transaction_id)
				.append("&bargainor_id=").append(prepay.bargainor_id);
			}
			break;
		
		case 1:
			if(directFastPay){
				request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/clpay_fastpay_verify.cgi?ver=2.0&chv=9&req_text=";
				request.mode = 1;
				// The trimmed code is kept in temp so the query and the signature input carry the
				// same value.
				String temp = verifyInput.getText().toString().trim();
				str = new StringBuffer();
				str.append("token=").append(session.getPrepay().token)
				  .append("&verify_code=").append(temp)
				  .append("&transaction_id=").append(session.getPrepay().transaction_id)
				  .append("&mobile=").append(mobile)
				  .append("&business_type=").append("1");
				
				str.append("&p=");
				PassWdEncUtil encUtil = new PassWdEncUtil();
				
				encUtil.encryptPasswd(password);
					String passwd = encUtil.getEncryptPasswd();
					String time = encUtil.getTimeStamp();
					String bcdtime = new BCDEncUtil().BcdEncode(time);
					str.append(bcdtime);
					str.append("F06EEC41F40952D6124BB16CBEBB073883A9FFCF");
					str.append(passwd);
				
				str.append("&bind_flag=").append(bindFlag);
				str.append("&auth_params=").append(session.getPrepay().auth_params);
				str.append("&bank_type=").append(bankType);
				// Only is_certuser "1" leads to signing; with "1" but a null currentCertID,
				// neither cn nor a signature is added and mode stays 1, while any other value sets
				// mode 2.
				String certStatus = session.getLogin()
						.is_certuser;
				if ("1".equals(certStatus)) {
					String id = session.getLogin().currentCertID;
					if (id != null) {
						str.append("&cn=").append(id);
						String signseq = "uin|p|verify_code|business_type|transaction_id";
						str.append("&signseq=").append(signseq).append("&signstr=");
						
						// The signature input is signseq itself followed by the values it names in
						// the same order: qqid for uin, the three parts of p, the code, business
						// type "1" and the transaction id.
						StringBuffer sign = new StringBuffer(signseq);
						sign.append(session.getQqid()).append(bcdtime).append("F06EEC41F40952D6124BB16CBEBB073883A9FFCF").append(passwd)
						.append(temp).append("1").append(session.getPrepay().transaction_id);
						Base64EncUtil base64EncUtil=new Base64EncUtil();
						String signCode=base64EncUtil.base64Encode(sign.toString());
						String uSign = StringEncoder.encode(signCode);
						
						CertUtil certUtil = CertUtil.getInstance();
						// The certificate path is reset to this caller before genUserSig uses the
						// current cert id.
						certUtil.resetCertPath(this, callingPid);
						
						String sig = certUtil.genUserSig(
								session.getLogin().currentCertID, uSign);
						// On signing failure, errorMessage is set and the request returns with
						// params unset.
						if (sig == null) {
							request.errorMessage = getResources().getString(R.string.cert_sign_failed);
							return request;
						}
						str.append(sig);
					}
				}else{
					request.mode = 2;
				}
			}else if(fastPay){
				// Differs from the directFastPay submit only in taking mobile from the prepay,
				// sending business type "2" (also inside the signature) and omitting bind_flag.
				request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/clpay_fastpay_verify.cgi?ver=2.0&chv=9&req_text=";
				request.mode = 1;
				String temp = verifyInput.getText().toString().trim();
				str = new StringBuffer();
				str.append("token=").append(session.getPrepay().token)
				  .append("&verify_code=").append(temp)
				  .append("&transaction_id=").append(session.getPrepay().transaction_id)
				  .append("&mobile=").append(session.getPrepay().mobile)
				  .append("&business_type=").append("2");
				
				str.append("&p=");
				PassWdEncUtil encUtil = new PassWdEncUtil();
				
				encUtil.encryptPasswd(password);
					String passwd = encUtil.getEncryptPasswd();
					String time = encUtil.getTimeStamp();
					String bcdtime = new BCDEncUtil().BcdEncode(time);
					str.append(bcdtime);
					str.append("F06EEC41F40952D6124BB16CBEBB073883A9FFCF");
					str.append(passwd);
				
				str.append("&auth_params=").append(session.getPrepay().auth_params);
				str.append("&bank_type=").append(bankType);
				String certStatus = session.getLogin()
						.is_certuser;
				if ("1".equals(certStatus)) {
					String id = session.getLogin().currentCertID;
					if (id != null) {
						str.append("&cn=").append(id);
						String signseq = "uin|p|verify_code|business_type|transaction_id";
						str.append("&signseq=").append(signseq).append("&signstr=");
						
						StringBuffer sign = new StringBuffer(signseq);
						sign.append(session.getQqid()).append(bcdtime).append("F06EEC41F40952D6124BB16CBEBB073883A9FFCF").append(passwd)
						.append(temp).append("2").append(session.getPrepay().transaction_id);
						Base64EncUtil base64EncUtil=new Base64EncUtil();
						String signCode=base64EncUtil.base64Encode(sign.toString());
						String uSign = StringEncoder.encode(signCode);
						
						CertUtil certUtil = CertUtil.getInstance();
						certUtil.resetCertPath(this, callingPid);
						
						String sig = certUtil.genUserSig(
								session.getLogin().currentCertID, uSign);
						if (sig == null) {
							request.errorMessage = getResources().getString(R.string.cert_sign_failed);
							return request;
						}
						str.append(sig);
					}
				}else{
					request.mode = 2;
				}
			}
			else{
				request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/clpay_exec_ydt.cgi?ver=2.0&chv=9&req_text=";
				request.mode = 1;
				
				str = new StringBuffer();
				str.append("token_id=").append(session.getPayInfo().token_id);
				
				str.append("&p=");
				PassWdEncUtil encUtil = new PassWdEncUtil();
				// The server timestamp from payInfo is set before encryption, so p and the
				// separate tm field share the same BCD value instead of the utility's own time.
				encUtil.setTimeStamp(session.getPayInfo().time_stamp);
				encUtil.encryptPasswd(password);
				String time = session.getPayInfo().time_stamp;
				String bcdtime = new BCDEncUtil().BcdEncode(time);
				String passwd = encUtil.getEncryptPasswd();
					str.append(bcdtime);
					str.append("F06EEC41F40952D6124BB16CBEBB073883A9FFCF");
					str.append(passwd);
				
				str.append("&tm=").append(bcdtime)
				.append("&bank_type=").append(prepay.bank_type)
				.append("&bank_data=").append(Uri.encode(prepay.bank_data))
				.append("&pay_type=").append(prepay.pay_type)
				.append("&request_text=").append(prepay.request_text)
				.append("&bank_sign=").append(prepay.bank_sign)
				.append("&verify_code=").append(verifyInput.getText().toString().trim())
				.append("&confirm_url=").append(prepay.confirm_url);
				
				String certStatus = login.is_certuser;
				if ("1".equals(certStatus)) {
					String id = login.currentCertID;
					if (id != null) {
						str.append("&cn=").append(id);
						// This flow signs merchant fields: sp_id comes from payInfo.bargainor_id
						// and purchaser_id from the prepay, followed by p, the code, pay_type and
						// bank_type in that order.
						String signseq = "sp_id|request_text|purchaser_id|p|verify_code|pay_type|bank_type";
						str.append("&signseq=").append(signseq).append("&signstr=");
						
						StringBuffer sign = new StringBuffer(signseq);
						sign.append(session.getPayInfo().bargainor_id)
						.append(prepay.request_text).append(prepay.purchaser_id)
						.append(bcdtime).append("F06EEC41F40952D6124BB16CBEBB073883A9FFCF").append(passwd)
						.append(verifyInput.getText().toString().trim())
						.append(prepay.pay_type).append(prepay.bank_type);
						
					    Base64EncUtil base64EncUtil=new Base64EncUtil();
						String signCode=base64EncUtil.base64Encode(sign.toString());
						String uSign = StringEncoder.encode(signCode);
						CertUtil certUtil = CertUtil.getInstance();
						certUtil.resetCertPath(this, callingPid);
						
						String sig = certUtil.genUserSig(
								login.currentCertID, uSign);
						if (sig == null) {
							request.errorMessage = getResources().getString(R.string.cert_sign_failed);
							return request;
						}
						str.append(sig);
					}
				}else{
					request.mode = 2;
				}
			}
			break;
		default:
			return request;
		}
		// Reached by every branch that breaks out of the switch, each of which has assigned str.
		request.params = str.toString();
		
		return request;
	}

	@Override
	public final void handleResponse(int type, String response) {
		// A null response only shows a toast; no parse is tried.
		if (null == response) {
			Toast.makeText(context, R.string.response_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		switch(type) {
		case 0:
			try {
				// In both fast flows, the parsed prepay replaces the session's only when
				// handleRetcode reports success, so the next submit uses its token, transaction_id
				// and auth_params.
				if(fastPay || directFastPay){
					Ydt_Prepay prepay = new Ydt_Prepay();
					ModelParser.parse(prepay, response);
					if (CommonUtils.handleRetcode(context, prepay, callingPid)) {
						session.setPrepay(prepay);
					}
				}else{
					// The plain resend reply is parsed only so its return code can be handled;
					// nothing is stored.
					BaseModel base = new BaseModel();
					ModelParser.parse(base, response);
					CommonUtils.handleRetcode(context, base, callingPid);
				}
			} catch (ModelParseException e) {
				CommonUtils.showErrorToast(context);
			}
			break;
		case 1:
			try {
				Clpay_Exec_Balance exec = new Clpay_Exec_Balance();
				ModelParser.parse(exec, response);
				// On success, sp_data and callback_url are saved on the shared session before
				// PaySuccessActivity is started with the same CallingPid and this screen finishes
				// with RESULT_OK.
				if (CommonUtils.handleRetcode(context, exec, callingPid)) {
					session.setSpData(exec.sp_data);
					session.setCallbackUrl(exec.callback_url);
					Intent intent = new Intent(this, PaySuccessActivity.class);
					intent.putExtra("CallingPid", callingPid);
					startActivity(intent);
					this.setResult(RESULT_OK);
					finish();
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
		
		Bundle bundle = getIntent().getExtras();
		// Without extras, every field keeps its default: null strings and both flags false, which
		// selects the plain flow.
		if (null != bundle) {
			password = bundle.getString("psd"); 
			callingPid = bundle.getString("CallingPid");
			fastPay = bundle.getBoolean("isFastPay", false);
			directFastPay = bundle.getBoolean("isDirectFastPay", false);
			bankType = bundle.getString("bank_type");
			bindSerial = bundle.getString("bind_serial");
			chargeFee = bundle.getString("charge_fee");
			mobile = bundle.getString("mobile");
			req = bundle.getString("req");
			bindFlag = bundle.getString("bind_flag");
		}
		// The pid is registered before the session lookup, so this runs even when no session is
		// found.
		callerRegistrar.register(callingPid);
		session = (PendingPayment) TenpayService.pendingPayments.get(callingPid);
		// With no session, an alert is shown and onCreate returns before any view is looked up or
		// any listener is attached.
		if (null == session) {
			CommonUtils.showAlert(context, "66200004", "Parameter Error", callingPid);
			return;
		}
		String phoneno = null;
		// The number shown is taken from the same source that flow sends: the prepay for fastPay,
		// the extra for directFastPay, the login otherwise.
		if(fastPay){
			phoneno = session.getPrepay().mobile;
		}else if(directFastPay){
			phoneno = mobile;
		}else{
			phoneno = session.getLogin().mobileno;
		}
		TextView appDesc = (TextView)findViewById(R.id.appDesc);
		appDesc.setText(R.string.exec_ydt_desc);
		
		TextView appCount = (TextView)findViewById(R.id.appCount);
		
		// For an 11-digit number, the text is the prefix, digits 0 to 2, four stars and digits 7
		// to 10, which masks 3 + 4 + 4 = 11 characters.
		StringBuffer mobileno = new StringBuffer();
		mobileno.append(getResources().getString(R.string.sms_sent_prefix));
		if(phoneno!=null){
			mobileno.append(phoneno.substring(0,3));
		}
		mobileno.append("****");
		if(phoneno!=null){
			mobileno.append(phoneno.substring(7));
		}
		
		mobileno.append(getResources().getString(R.string.sms_sent_suffix));
		appCount.setText(mobileno.toString(), BufferType.SPANNABLE);
		
		Spannable sp = (Spannable) appCount.getText();
		// The highlight span from 8 to 19 is 11 characters long, matching an 8-character prefix
		// followed by the 11-character masked number.
		sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.phone_highlight)), 8, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(Color.BLACK), 19, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		verifyInput = (EditText) findViewById(R.id.txt_downinfo);
		// For prepay bank_type "2033", the code field is switched to plain text input.
		if("2033".equals(session.getPrepay().bank_type)) {
			verifyInput.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		Button resend = (Button) findViewById(R.id.downprogress);
		Button submit = (Button) findViewById(R.id.txt_downprogress);
		// Both listeners receive this activity.
		submit.setOnClickListener(new ExecYdtSubmitClickListener(this));
		resend.setOnClickListener(new ExecYdtResendClickListener(this));
	}
}
