/*
 * Registration page. The account and password are checked with the login rules. Request 0 sends
 * them with the same encoding as login. On success the page moves to the login screen with the
 * caller pid and the amount from its own intent. Back goes through the shared exitOnBack.
 */
package com.gardatec.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.BaseModel;
import com.gardatec.android.util.RequestParams;
import com.gardatec.android.util.StringEncoder;

/**
 * 注册页：帐号、密码按登录的规则检查后发出注册请求（请求 0），成功后转到登录页
 */
public class RegisterActivity extends NetBaseActivity {

	String callingPid;

	EditText accountInput;

	EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_register);
		callingPid = getIntent().getStringExtra("CallingPid");
		callerRegistrar.register(callingPid);
		accountInput = (EditText) findViewById(R.id.account);
		passwordInput = (EditText) findViewById(R.id.password);
		findViewById(R.id.submit).setOnClickListener(v -> startRequest(0, R.string.register_progress));
	}

	@Override
	public RequestParams buildRequest(int actionId) {
		RequestParams request = new RequestParams();
		String account = accountInput.getText().toString().trim();
		// The same validator as login, so an account that can be registered always passes the
		// login check.
		int error = LoginActivity.validate(account, passwordInput.getText().toString());
		if (error != 0) {
			request.errorMessage = getString(error);
			return request;
		}
		request.mode = 1;
		request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_register.cgi?ver=2.0&chv=9&req_text=";
		// The account is URL-encoded, and the password uses the same p field as login.
		request.params = "uin=" + StringEncoder.encode(account) + "&p="
				+ LoginActivity.passwordField(passwordInput.getText().toString());
		return request;
	}

	@Override
	public void handleResponse(int actionId, String response) {
		// Only the return code is checked, so a plain BaseModel is enough.
		BaseModel result = new BaseModel();
		if (parseResponse(result, response)) {
			Toast.makeText(context, R.string.register_done, Toast.LENGTH_SHORT).show();
			// The amount is copied from this page's intent, so the login that follows fetches the
			// same order.
			startActivity(new Intent(context, LoginActivity.class).putExtra("CallingPid", callingPid)
					.putExtra("money", getIntent().getStringExtra("money")));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by the shared exitOnBack with this caller's pid.
		return exitOnBack(keyCode, event, callingPid);
	}

}
