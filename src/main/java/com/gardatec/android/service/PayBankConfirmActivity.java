/*
 * Confirms the result of a bank card payment by querying the server for it. onCreate reads the
 * transaction id and caller id from the intent and looks up that caller's order parameters in
 * TenpayService.orderParams, which give the token id and whether the order is merged. Pressing
 * confirm starts action 0 (query by transaction id) or action 1 (merged query by token id);
 * buildRequest turns the action id into a URL and parameters, and handleResponse parses the reply.
 * A paid result goes on to PaySuccessActivity; other results show an alert or report a parameter
 * error to the service. The retry button starts a new bank charge with the stored token id.
 */
package com.gardatec.android.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.Clpay_Bank_Confirm;
import com.gardatec.android.models.ModelParseException;
import com.gardatec.android.models.ModelParser;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.PendingPayment;
import com.gardatec.android.util.RequestParams;

import java.util.Map;

/**
 * 
 * 银行卡支付结果确认页
 * 
 */
public class PayBankConfirmActivity extends NetBaseActivity implements
		OnClickListener {
	/**
	 * Key for both TenpayService.orderParams and TenpayService.pendingPayments, and passed on to
	 * every service call and to the success screen.
	 */
	protected String callingPid;
	private String transId;
	/**
	 * True only when the stored order_type is exactly "1"; a missing or other value keeps the
	 * single-transaction query.
	 */
	private boolean isMergedOrder;
	/**
	 * Taken from the order's token_id; stays null when no order parameters are stored for this
	 * caller.
	 */
	String tokenId;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The action id given to startRequest comes back to buildRequest and handleResponse, so 0
		// and 1 must mean the same query in all three places.
		case R.id.confirm:
			if (isMergedOrder) {
				startRequest(1, R.string.queryOrderTitle);
			} else {
				startRequest(0, R.string.queryOrderTitle);
			}
			break;
		case R.id.retry:
			// The constructor call alone starts the new charge; the instance is not kept.
			new BankChargeStarter(context, tokenId, "1", callingPid);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dz_bank_reconfirm);

		((Button) findViewById(R.id.confirm)).setOnClickListener(this);
		((Button) findViewById(R.id.retry)).setOnClickListener(this);

		Intent intent = getIntent();
		// With no intent, transId and callingPid stay null and the lookup below uses a null key.
		if (intent != null) {
			transId = intent.getStringExtra("trans_id");
			callingPid = intent.getStringExtra("CallingPid");
			callerRegistrar.register(callingPid);
		}
		// Raw map read; a null result leaves isMergedOrder false and tokenId null.
		Map params = (Map) TenpayService.orderParams.get(callingPid);
		if (params != null) {
			String orderType = (String) params.get("order_type");
			if (orderType != null && "1".equals(orderType)) {
				isMergedOrder = true;
			}
			tokenId = (String) params.get("token_id");
		}
		String message = "PayBankConfirmActivity : trans_id ==" + transId;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back does not leave at once: it opens a dialog that cannot be cancelled by tapping
			// outside, and its three listeners decide what happens next.
			new AlertDialog.Builder(context)
					.setTitle(R.string.dialog_backtitle)
					.setMessage(R.string.confirm_cancel_msg)
					.setPositiveButton(R.string.confirm,
							new BackExitConfirmListener(this))
					.setNegativeButton(R.string.cancel,
							new BackExitCancelListener(this))
					.setCancelable(false)
					.setOnKeyListener(new BackExitKeyListener(this)).create()
					.show();
			// Returning true consumes the key so the default back handling never runs.
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public final RequestParams buildRequest(int actionId) {
		RequestParams params = new RequestParams();
		switch (actionId) {
		case 0:
			params.mode = 1;
			params.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_query_transid.cgi?ver=2.0&chv=9&req_text=";
			// Parameters are key=value pairs joined by "&"; for example transId "T1" gives
			// "transaction_id=T1".
			params.params = new StringBuffer().append(
					"transaction_id=" + transId).toString();
			break;
		case 1:
			params.mode = 1;
			params.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_merge_query_transid.cgi?ver=2.0&chv=9&req_text=";
			// With token "K9" this gives "token_id=K9&needbalance=1". Any action id other than 0
			// or 1 returns an empty RequestParams.
			params.params = new StringBuffer().append(
					"token_id=" + tokenId + "&needbalance=1").toString();
			break;
		}
		return params;
	}

	@Override
	public final void handleResponse(int actionId, String result) {
		// A null reply means no response; the toast leaves the page open so the user can confirm
		// again.
		if (result == null) {
			Toast.makeText(context, R.string.error_request,
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				Clpay_Bank_Confirm clpay_confirm = new Clpay_Bank_Confirm();
				ModelParser.parse(clpay_confirm, result);
				// When handleRetcode returns false, nothing more is done here.
				if (CommonUtils.handleRetcode(context, clpay_confirm,
						callingPid)) {
					if (clpay_confirm.pay_result != null) {
						// Only pay_result "0" counts as paid; any other value shows pay_info, or
						// the system-busy text when pay_info is absent.
						if ("0".equals(clpay_confirm.pay_result)) {
							PendingPayment pp = (PendingPayment) TenpayService.pendingPayments
									.get(callingPid);
							if (pp != null) {
								// sp_data and callback_url are stored on the pending payment so
								// PaySuccessActivity can return them to the service.
								pp.setSpData(clpay_confirm.sp_data);
								pp.setCallbackUrl(clpay_confirm.callback_url);
								Intent i = new Intent(this,
										PaySuccessActivity.class);
								i.putExtra("CallingPid", callingPid);
								this.startActivity(i);
								// Finishing here keeps back on the success screen from returning
								// to this page.
								this.finish();
							} else {
								// Paid but with no pending payment for this caller, error 66200004
								// goes back to the service.
								CommonUtils
										.returnToService(
												"66200004",
												"Parameter Error", null, callingPid);
							}

						} else {
							// 显示错误信息
							AlertDialog.Builder privdlg = new AlertDialog.Builder(
									context);
							privdlg.setTitle(R.string.dialog_backtitle);
							privdlg.setIcon(android.R.drawable.ic_dialog_alert);
							privdlg.setPositiveButton(R.string.confirm,
									new PayErrorDialogListener(this));
							privdlg.setCancelable(false);
							if (clpay_confirm.pay_info != null) {
								privdlg.setMessage(clpay_confirm.pay_info);
							} else {
								privdlg.setMessage(R.string.alert_system_busy);
							}
							privdlg.create();
							privdlg.show();
						}

					} else {
						// 无支付结果
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								context);
						dialog.setTitle(R.string.dialog_backtitle);
						dialog.setMessage(R.string.alert_system_busy);
						dialog.setIcon(android.R.drawable.ic_dialog_alert);
						dialog.setPositiveButton(R.string.confirm,
								new NoContentDialogListener(this));
						dialog.setCancelable(false);
						dialog.create();
						dialog.show();

					}
				}
			} catch (ModelParseException mpe) {
				// A reply that fails to parse shows a non-cancellable alert handled by
				// ParseErrorDialogListener.
				AlertDialog.Builder privdlg = new AlertDialog.Builder(context);
				privdlg.setTitle(R.string.dialog_backtitle);
				privdlg.setMessage(R.string.alert_parse_error);
				privdlg.setIcon(android.R.drawable.ic_dialog_alert);
				privdlg.setPositiveButton(R.string.confirm,
						new ParseErrorDialogListener(this));
				privdlg.setCancelable(false);
				privdlg.create();
				privdlg.show();
			}
		}
	}
}
