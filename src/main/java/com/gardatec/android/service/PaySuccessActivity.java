/*
 * Final screen after a successful payment. onCreate looks up the pending payment for the caller;
 * if none exists, it reports error 66200004 to the service and closes. The finish button and the
 * back key both report code "0" with the payment's order id and then close, adding the URL-decoded
 * callback URL when one was stored. The menu key is swallowed.
 */
package com.gardatec.android.service;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.welviro.guess_cy.R;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;

import java.net.URLDecoder;

/**
 * 
 * 支付成功页
 * 
 */
public class PaySuccessActivity extends BaseActivity implements OnClickListener {
	String callingPid;
	/**
	 * Set in onCreate from TenpayService.pendingPayments; the back key and button handlers read
	 * its order id and callback URL.
	 */
	PendingPayment pp;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (pp.getCallbackUrl() != null) {
				// The one-argument URLDecoder.decode uses the platform default charset.
				String decodeUrl = URLDecoder.decode(pp.getCallbackUrl());
				String message = "callback_url =" + decodeUrl;
				CommonUtils.returnToServiceWithCallback("0", "success",
						pp.getOrderId(), decodeUrl, callingPid);
			} else {
				CommonUtils.returnToService("0", "success", pp.getOrderId(),
						callingPid);
			}
			finish();
			result = true;
			break;
		// Consuming the menu key keeps any options menu from opening on this screen.
		case KeyEvent.KEYCODE_MENU:
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dz_success);

		Button viewButton = (Button) findViewById(R.id.success_finish);
		viewButton.setOnClickListener(this);

		callingPid = getIntent().getStringExtra("CallingPid");
		pp = (PendingPayment) TenpayService.pendingPayments.get(callingPid);
		if (pp == null) {
			// With no pending payment, a parameter error goes to the service and the screen closes.
			CommonUtils.returnToService(
					"66200004", "Parameter Error",
					null, callingPid);
			finish();
		} else {
			// Hides any soft keyboard for this window, using the finish button's window token.
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(viewButton.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.success_finish:
			// Same reporting as the back key; keep the two paths in step.
			if (pp.getCallbackUrl() != null) {
				String decodeUrl = URLDecoder.decode(pp.getCallbackUrl());
				String message = "callback_url =" + decodeUrl;
				CommonUtils.returnToServiceWithCallback("0", "success",
						pp.getOrderId(), decodeUrl, callingPid);
			} else {
				CommonUtils.returnToService("0", "success", pp.getOrderId(),
						callingPid);
			}
			finish();
			break;
		}
	}
}
