/*
 * Feedback form. onCreate registers the caller's pid and wires the submit button to
 * SuggestSubmitClickListener, which starts the request. buildRequest reads the three inputs into
 * one RequestParams. handleResponse parses the reply and thanks the user and closes the page only
 * when parsing succeeds; otherwise it does nothing here.
 */
package com.gardatec.android.service;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.BaseModel;
import com.gardatec.android.util.RequestParams;
import com.gardatec.android.util.StringEncoder;

/**
 * 意见反馈页（登录页打开）：SuggestSubmitClickListener 检查后发出反馈（请求 0），成功后关闭
 */
public class SuggestActivity extends NetBaseActivity {

	String callingPid;

	EditText subjectInput;

	EditText contentInput;

	EditText phoneInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_suggest);
		callingPid = getIntent().getStringExtra("CallingPid");
		callerRegistrar.register(callingPid);
		subjectInput = (EditText) findViewById(R.id.subject);
		contentInput = (EditText) findViewById(R.id.content);
		phoneInput = (EditText) findViewById(R.id.phone);
		findViewById(R.id.submit).setOnClickListener(new SuggestSubmitClickListener(this));
	}

	@Override
	public RequestParams buildRequest(int actionId) {
		RequestParams request = new RequestParams();
		// Send type 1, one of the types whose reply is handled.
		request.mode = 1;
		request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_suggest.cgi?ver=2.0&chv=9&req_text=";
		// Each field is trimmed and URL-encoded, so a space becomes + and an & typed in the text
		// can't split the parameters. actionId is not consulted because this page builds only one
		// kind of request.
		request.params = "subject=" + StringEncoder.encode(subjectInput.getText().toString().trim())
				+ "&content=" + StringEncoder.encode(contentInput.getText().toString().trim())
				+ "&mobile=" + StringEncoder.encode(phoneInput.getText().toString().trim());
		return request;
	}

	@Override
	public void handleResponse(int actionId, String response) {
		BaseModel result = new BaseModel();
		if (parseResponse(result, response)) {
			Toast.makeText(context, R.string.suggest_done, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
