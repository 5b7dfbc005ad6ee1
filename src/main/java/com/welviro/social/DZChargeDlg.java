/*
 * Charge dialog with three payment buttons and a cancel button. onClick shows a paying text and
 * then hands the amount to one channel: the billing SDK, using a pay code looked up from
 * resources; the cashier service, with an order string; or TenpayService, through a bound Entry
 * called off the main thread. Every channel reports through showResult, which writes the outcome
 * on the UI thread. Exceptions thrown while starting a channel are shown as failures in the same
 * way.
 */
package com.welviro.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.app.AlixService;
import com.alipay.android.app.PayCallback;
import com.gardatec.android.service.TenpayService;
import com.welviro.guess_cy.R;

import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONObject;

/**
 * 充值对话框: CSocial.showChargeDlg 用 Theme_PaymentChooseDialog 和金额打开它.
 * 玩家在应用带的支付渠道中选一个(计费SDK, 收银台服务, 支付插件服务)支付 money, 渠道的结果显示在对话框里.
 */
public class DZChargeDlg extends Dialog implements View.OnClickListener {
	/**
	 * Static, so isDialogShowing reflects whichever instance last ran show or dismiss.
	 */
	private static boolean mShowing = false;
	
	private float mMoney = 0;
	
	private Activity mActivity = null;
	private TextView mResult = null;
	
	public DZChargeDlg(Context context, int theme, float money) {
		super(context, theme);
		mActivity = (Activity) context;
		mMoney = money;
		
		setContentView(R.layout.dz_charge);
		((TextView) findViewById(R.id.charge_money)).setText(context.getString(R.string.charge_money, money));
		mResult = (TextView) findViewById(R.id.charge_result);
		findViewById(R.id.charge_mm).setOnClickListener(this);
		findViewById(R.id.charge_alipay).setOnClickListener(this);
		findViewById(R.id.charge_tenpay).setOnClickListener(this);
		findViewById(R.id.charge_cancel).setOnClickListener(this);
	}
	
	public static boolean isDialogShowing() {
		return mShowing;
	}
	
	@Override
	public void show() {
		mShowing = true;
		super.show();
	}
	
	@Override
	public void dismiss() {
		mShowing = false;
		super.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.charge_cancel) {
			dismiss();
			return;
		}
		mResult.setText(R.string.charge_paying);
		// Catches only what the channel calls throw synchronously; later outcomes arrive through
		// their callbacks.
		try {
			if (id == R.id.charge_mm) {
				payByPurchase();
			} else if (id == R.id.charge_alipay) {
				payByCashier();
			} else {
				payByPlugin();
			}
		} catch (Exception e) {
			showResult(false, e.getMessage());
		}
	}
	
	/**
	 * 计费SDK: 应用信息和金额对应的计费代码取自应用带的设置 (values/charge.xml)
	 */
	private void payByPurchase() {
		String paycode = null;
		// Each entry has the form amount=code. The amount is parsed as a float and compared with
		// mMoney, and when several entries match, the last one wins.
		for (String item : mActivity.getResources().getStringArray(R.array.charge_paycodes)) {
			String[] pair = item.split("=");
			if (Float.parseFloat(pair[0]) == mMoney) {
				paycode = pair[1];
			}
		}
		Purchase purchase = Purchase.getInstance();
		purchase.setAppInfo(mActivity.getString(R.string.charge_mm_appid), mActivity.getString(R.string.charge_mm_appkey));
		purchase.order(mActivity, paycode, new OnPurchaseListener() {
			public void onBillingFinish(int code, HashMap info) {
				// Codes 102 and 104 count as success; any other code shows its description and
				// reason.
				showResult(code == 102 || code == 104, Purchase.getDescription(code) + ": " + Purchase.getReason(code));
			}
			public void onInitFinish(int code) {}
			public void onQueryFinish(int code, HashMap info) {}
			public void onBeforeApply() {}
			public void onAfterApply() {}
			public void onBeforeDownload() {}
			public void onAfterDownload() {}
		});
	}
	
	/**
	 * 收银台: 订单交给 AlixService, 付款结束时回调
	 */
	private void payByCashier() {
		// mMoney is appended as a float, so an amount of 6 becomes amount=6.0.
		String order = "subject=" + mActivity.getString(R.string.charge_subject) + "&amount=" + mMoney;
		AlixService.pay(mActivity, order, new PayCallback() {
			public void onResult(boolean success, String resultStatus) {
				showResult(success, resultStatus);
			}
		});
	}
	
	/**
	 * 支付插件: 绑定 TenpayService, 在自己的线程里调用它的入口, 入口阻塞到支付结束
	 */
	private void payByPlugin() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", "DZ" + System.currentTimeMillis());
		params.put("title", mActivity.getString(R.string.charge_subject));
		final Context app = mActivity.getApplicationContext();
		app.bindService(new Intent(app, TenpayService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, final IBinder service) {
				final ServiceConnection connection = this;
				// onServiceConnected runs on the main thread and pay blocks until the payment
				// pages finish, so the call is moved to a new thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							// The amount is sent as String.valueOf(mMoney), for example "6.0". A
							// statusCode of "0" marks success, and info becomes the shown detail.
							// A malformed reply or an interrupted wait lands in the catch as a
							// failure.
							JSONObject ret = new JSONObject(((TenpayService.Entry) service).pay(params, String.valueOf(mMoney)));
							showResult("0".equals(ret.optString("statusCode")), ret.optString("info"));
						} catch (Exception e) {
							showResult(false, e.getMessage());
						}
						// Unbinds after either outcome, from the worker thread, using the
						// connection captured above.
						app.unbindService(connection);
					}
				}).start();
			}
			public void onServiceDisconnected(ComponentName name) {}
		}, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 在界面线程显示渠道的结果
	 */
	private void showResult(final boolean success, final String detail) {
		// Callbacks such as the plugin's worker thread run off the UI thread, so the text view is
		// updated through runOnUiThread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mResult.setText(success ? mActivity.getString(R.string.charge_ok)
						: mActivity.getString(R.string.charge_failed, detail));
			}
		});
	}
}
