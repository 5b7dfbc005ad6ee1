/*
 * Base class for the pages that talk to the server. startRequest asks the subclass's buildRequest
 * for the request, shows a progress dialog, and sends the request through NetController tagged
 * with the action id. The answer comes back through onResponse, or through onError with a null
 * response, and goes to handleResponse. parseResponse gives subclasses one check covering a failed
 * request, a parse error and the return code. callerRegistrar holds the pid used for every result
 * sent back to the caller.
 */
package com.gardatec.android.service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.BaseModel;
import com.gardatec.android.models.Clpay_Exec_Balance;
import com.gardatec.android.models.ModelParseException;
import com.gardatec.android.models.ModelParser;
import com.gardatec.android.util.CallerRegistrar;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.NetController;
import com.gardatec.android.util.PendingPayment;
import com.gardatec.android.util.RequestParams;

/**
 * 访问服务器的页面的基类：startRequest 取子类 buildRequest 的请求，显示进度框后由
 * NetController 发出，应答（失败时为 null）交给子类的 handleResponse。页面用 callerRegistrar
 * 登记所服务的调用方 pid。
 */
public abstract class NetBaseActivity extends BaseActivity {

	protected final CallerRegistrar callerRegistrar = new CallerRegistrar();

	ProgressDialog progress;

	/**
	 * The action of the request most recently started. onError uses it because the error callback
	 * does not carry the action id.
	 */
	private int actionId;

	public abstract RequestParams buildRequest(int actionId);

	public abstract void handleResponse(int actionId, String response);

	/**
	 * 把应答解析进 model 并检查返回码；请求失败或解析失败时提示。都通过时为 true
	 */
	protected boolean parseResponse(BaseModel model, String response) {
		// A null response comes from onError. It is reported as an invalid response, not as a
		// parse error.
		if (response == null) {
			Toast.makeText(context, R.string.response_invalid, Toast.LENGTH_SHORT).show();
			return false;
		}
		try {
			ModelParser.parse(model, response);
		} catch (ModelParseException e) {
			CommonUtils.showErrorToast(context);
			return false;
		}
		// Parsing succeeded. The outcome now depends on handleRetcode, which is given the caller's
		// pid along with the model.
		return CommonUtils.handleRetcode(context, model, callerRegistrar.getPid());
	}

	/**
	 * 充值完成：把 sp_data、callback_url 存到调用方的支付上，打开成功页，本页以 OK 结束
	 */
	void openSuccess(PendingPayment session, Clpay_Exec_Balance exec) {
		session.setSpData(exec.sp_data);
		session.setCallbackUrl(exec.callback_url);
		startActivity(new Intent(this, PaySuccessActivity.class).putExtra("CallingPid", callerRegistrar.getPid()));
		// RESULT_OK lets the recharge page that opened this one finish in turn.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 发出请求 actionId，进度框显示 titleId。请求带错误信息时只提示它，没有地址时不发送。
	 */
	public void startRequest(int actionId, int titleId) {
		RequestParams request = buildRequest(actionId);
		// The validation message takes precedence. No progress dialog is shown and nothing is
		// sent.
		if (request.errorMessage != null) {
			Toast.makeText(context, request.errorMessage, Toast.LENGTH_LONG).show();
			return;
		}
		// A request with no url is dropped silently. This is also the case when buildRequest gets
		// an action id it does not handle.
		if (request.url == null) {
			return;
		}
		this.actionId = actionId;
		// An earlier progress dialog is closed first, so at most one is on screen. The new one is
		// indeterminate and cannot be cancelled.
		dismissProgress();
		progress = ProgressDialog.show(context, null, getString(titleId), true, false);
		new NetController(this, callerRegistrar.getPid(), actionId).send(request.url, request.params, request.mode);
	}

	public void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * The tag is the action id that startRequest gave NetController.
	 */
	public void onResponse(int tag, String response) {
		handleResponse(tag, response);
	}

	/**
	 * 请求失败：应答按 null 交给子类
	 */
	public void onError(int mode) {
		handleResponse(actionId, null);
	}

	/**
	 * 升级提示关闭而支付继续时调用（登录页接着取订单的支付信息）；默认不做什么
	 */
	public void proceed() {
	}

	/**
	 * 把结果（返回码 code 和文字 msgId）交给等待的调用方，关闭页面
	 */
	public void finishWithResult(int code, int msgId) {
		CommonUtils.returnToService(Integer.toString(code), getString(msgId), null, callerRegistrar.getPid());
		finish();
	}

}
