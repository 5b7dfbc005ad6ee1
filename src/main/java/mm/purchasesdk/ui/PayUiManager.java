/*
 * Singleton that owns the loading, payment-choice and result dialogs, and shows them on the
 * activity returned by Global.getContext. Every show method returns without doing anything while
 * that activity is finishing. The loading and payment dialogs are rebuilt when the current
 * activity differs from the one they were made for; otherwise the same instance is reused. Showing
 * the payment dialog closes the loading one. dismissAll closes all three, drops them and calls
 * ResourceUtil.release.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;

import mm.purchasesdk.PurchaseNotifier;
import mm.purchasesdk.auth.AuthManager;
import mm.purchasesdk.common.Global;

/**
 * 支付对话框的UI管理类，主要包括
 * <p>1.加载动画（Loading动画）
 * <p>2.支付方式选择、确认（PayType）
 * <p>3.支付结果显示（PayResult）
 *
 */
public class PayUiManager {


	private LoadingDialog loadingDialog;
	private PaymentPopup paymentDialog;
	private ResultDialog resultDialog;

	private static PayUiManager instance = null;

	/**
	 * @return 返回PayUiManager的单实例
	 */
	public static PayUiManager getInstance() {
		// Created on the first call; the null check is not synchronized.
		if (instance == null) {
			instance = new PayUiManager();
		}
		return instance;
	}

	private PayUiManager() {

	}

	/**
	 * 显示支付加载对话框
	 */
	public void showLoading() {
		// Global.getContext must return an Activity, or this cast fails.
		if (((Activity) Global.getContext()).isFinishing()) {
			return;
		} else {
			// A dialog built for an earlier activity is replaced. A dialog that is already showing
			// is left as is rather than shown twice.
			if (loadingDialog == null || loadingDialog.getOwnerActivity() != Global.getContext()) {
				loadingDialog = new LoadingDialog(Global.getContext());
			}

			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			return;
		}
	}

	/**
	 * 显示支付方式选择对话框
	 *
	 * @param requestHandler ：请求支付的消息 Handler，由调用处指定。
	 * @param replyHandler   ：请求反馈的消息 Handler，由调用处指定。
	 * @param authData       ：该次付费请求的相关数据
	 */
	public void showPayment(Handler requestHandler, Handler replyHandler, PurchaseNotifier notifier, AuthManager authData) {
		if (((Activity) Global.getContext()).isFinishing()) {
			return;
		} else {
			// A payment dialog reused for the same activity only receives the new auth data
			// instead of new handlers and notifier.
			if (paymentDialog == null || paymentDialog.getContext() != Global.getContext())
				paymentDialog = new PaymentPopup(Global.getContext(), requestHandler, replyHandler, notifier, authData);
			else
				paymentDialog.setAuthData(authData);
			paymentDialog.show();
			// Loading is closed after the payment dialog is shown, so one of them is visible
			// throughout.
			dismissLoading();
			return;
		}
	}

	public void updatePayment(AuthManager authData) {
		// Uses paymentDialog without a null check, so showPayment must have run since the last
		// dismissAll.
		paymentDialog.updateAuthData(authData);
	}

	/**
	 * 显示支付结果对话框
	 *
	 * @param subMsgType      ：结果类型，为 403、404、115 时不关闭加载对话框。
	 * @param notifier        ：请求反馈的消息处理类，由调用处指定。
	 * @param requestHandler  ：请求支付的消息 Handler，由调用处指定。
	 * @param replyHandler    ：请求反馈的消息 Handler，由调用处指定。
	 * @param report          ：交易结果数据
	 */
	public void showResult(int subMsgType, PurchaseNotifier notifier, Handler requestHandler, Handler replyHandler, HashMap report) {
		if (((Activity) Global.getContext()).isFinishing()) {
			return;
		} else {
			// For example, 403 leaves the loading dialog up, while 200 closes it. For every code
			// other than these three, loadingDialog must already exist, because there is no null
			// check.
			if (subMsgType != 403 && subMsgType != 404 && subMsgType != 115) {
				loadingDialog.dismiss();
			}
			// Each call creates a new result dialog; the previous one is not dismissed here and
			// its reference is replaced.
			resultDialog = new ResultDialog(Global.getContext(), notifier, requestHandler, replyHandler, subMsgType, report);
			resultDialog.show();
			return;
		}
	}

	/**
	 * 关闭支付加载对话框
	 */
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 关闭支付选择对话框
	 */
	public void dismissPayment() {
		if (paymentDialog != null && paymentDialog.isShowing()) {
			paymentDialog.dismiss();
		}
	}

	/**
	 * 关闭所有的支付对话框（Loading、支付选择、结果显示 对话框 ）
	 */
	public void dismissAll() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		if (paymentDialog != null && paymentDialog.isShowing()) {
			paymentDialog.dismiss();
		}

		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
		}

		// Clearing the references makes the next show calls build new dialogs.
		loadingDialog = null;
		paymentDialog = null;
		resultDialog = null;

		ResourceUtil.release();
	}
}
