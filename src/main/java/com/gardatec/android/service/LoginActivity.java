/*
 * Login screen of the payment flow. Request 0 sends the account and the encoded password. On
 * success the login data is stored on the caller's PendingPayment, and remembered accounts are
 * saved. Then either an upgrade prompt is shown or proceed runs. Request 1 then fetches the
 * order's payment info, using either a token or the order fields. It opens the detail page, adds
 * the certificate page on top when needed, and closes the login page. The caller's pid ties every
 * step to the entries in TenpayService.pendingPayments and orderParams.
 */
package com.gardatec.android.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.models.Clpay_Gate;
import com.gardatec.android.util.CommonUtils;
import com.gardatec.android.util.InputChecker;
import com.gardatec.android.util.PendingPayment;
import com.gardatec.android.util.RequestParams;
import com.gardatec.android.util.StringEncoder;
import com.gardatec.android.view.ItemListDialog;

import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import tencent.com.cftutils.BCDEncUtil;
import tencent.com.cftutils.PassWdEncUtil;

/**
 * 登录页：帐号、密码检查后发出登录请求（请求 0）。记住的帐号存在 accountPrefs（帐号 → 用 desKey
 * DES 加密的 "TENPAY" + 密码，不记密码时为空），在帐号列表（ItemListDialog，由
 * LoginAccountHandler 处理选取和删除）中列出。登录成功后登录信息存到调用方的支付上，配置有新版本
 * 时先提示升级，再取订单的支付信息（请求 1），打开订单详情页；本机没有证书的证书用户在它上面
 * 申请证书。
 */
public class LoginActivity extends NetBaseActivity {

	String callingPid;

	String money;

	EditText accountInput;

	EditText passwordInput;

	CheckBox rememberAccountBox;

	CheckBox rememberPasswordBox;

	boolean rememberAccount;

	boolean rememberPassword;

	/**
	 * The remembered accounts in sorted order. This is the list the account dialog shows and
	 * edits.
	 */
	final Vector<String> accountList = new Vector<String>();

	/**
	 * Snapshot of every saved entry taken at creation: account to stored value. An empty value
	 * means the password was not remembered.
	 */
	Map<String, ?> savedPasswords;

	SharedPreferences accountPrefs;

	/**
	 * Key for encrypting remembered passwords. It is the device's ANDROID_ID, or the package name
	 * when that is null.
	 */
	String desKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_login);
		callingPid = getIntent().getStringExtra("CallingPid");
		money = getIntent().getStringExtra("money");
		callerRegistrar.register(callingPid);
		// 密码以本机标识为密钥保存（没有标识的设备用包名）
		desKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (desKey == null) {
			desKey = getPackageName();
		}
		accountPrefs = getSharedPreferences("PluginAccounts", MODE_PRIVATE);
		savedPasswords = accountPrefs.getAll();
		// The TreeSet sorts the account names before they are copied into the list. The Vector
		// keeps that order for the dialog.
		accountList.addAll(new TreeSet<String>(savedPasswords.keySet()));

		accountInput = (EditText) findViewById(R.id.account);
		passwordInput = (EditText) findViewById(R.id.password);
		rememberAccountBox = (CheckBox) findViewById(R.id.remember_account);
		rememberPasswordBox = (CheckBox) findViewById(R.id.remember_password);
		// The checkboxes only update flags. Those flags are read when the login succeeds.
		rememberAccountBox.setOnCheckedChangeListener((box, checked) -> rememberAccount = checked);
		rememberPasswordBox.setOnCheckedChangeListener((box, checked) -> rememberPassword = checked);
		findViewById(R.id.account_list).setOnClickListener(v -> showAccounts());
		// The submit button always starts request 0 (login). Request 1 is started only by proceed.
		findViewById(R.id.submit).setOnClickListener(v -> startRequest(0, R.string.login_progress));
		findViewById(R.id.feedback).setOnClickListener(v -> startActivity(
				new Intent(context, SuggestActivity.class).putExtra("CallingPid", callingPid)));
	}

	/**
	 * 在帐号输入框下方列出记住的帐号
	 */
	void showAccounts() {
		// With no remembered accounts the button does nothing.
		if (accountList.isEmpty()) {
			return;
		}
		int[] at = new int[2];
		accountInput.getLocationOnScreen(at);
		// The dialog is placed at the input's left edge, just below it (screen y plus the input's
		// height), and is as wide as the input.
		new ItemListDialog(context, accountList, at[0], at[1] + accountInput.getHeight(),
				accountInput.getWidth(), new LoginAccountHandler(this)).show();
	}

	@Override
	public RequestParams buildRequest(int actionId) {
		RequestParams request = new RequestParams();
		if (actionId == 1) {
			// 调用方给了令牌时按令牌取，否则用订单号、标题和金额（分）开单
			Map<String, String> order = TenpayService.orderParams.get(callingPid);
			request.mode = 1;
			request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/clpay_gate.cgi?ver=2.0&chv=9&req_text=";
			// A token from the caller takes precedence, and then only token_id is sent. Otherwise
			// order_id and title are URL-encoded and the amount is sent as total_fee through
			// yuanToFen.
			request.params = order.get("token_id") != null ? "token_id=" + order.get("token_id")
					: "order_id=" + StringEncoder.encode(order.get("order_id")) + "&title="
							+ StringEncoder.encode(order.get("title")) + "&total_fee=" + CommonUtils.yuanToFen(money);
			return request;
		}
		// The account is trimmed, but the password is validated and sent exactly as typed.
		String account = accountInput.getText().toString().trim();
		int error = validate(account, passwordInput.getText().toString());
		if (error != 0) {
			// A validation failure returns a request that carries only the message. startRequest
			// shows it as a toast and sends nothing.
			request.errorMessage = getString(error);
			return request;
		}
		// 新的登录取代原有会话：应答按登录前的密钥解密
		TenpayService.pendingPayments.get(callingPid).cancel();
		request.mode = 1;
		request.url = "https://cl.gardatec.com:443/cgi-bin/clientv1.0/cl_login.cgi?ver=2.0&chv=9&req_text=";
		request.params = "uin=" + StringEncoder.encode(account) + "&p=" + passwordField(passwordInput.getText().toString());
		return request;
	}

	@Override
	public void handleResponse(int actionId, String response) {
		if (actionId == 1) {
			Clpay_Gate gate = new Clpay_Gate();
			if (parseResponse(gate, response)) {
				PendingPayment pending = TenpayService.pendingPayments.get(callingPid);
				pending.setPayInfo(gate);
				// putIfAbsent keeps a token the caller supplied. Otherwise it records the
				// gateway's token for later requests.
				TenpayService.orderParams.get(callingPid).putIfAbsent("token_id", gate.token_id);
				// The detail page is started first, so the certificate page, when needed, opens on
				// top of it.
				startActivity(new Intent(context, PayCenterDetailActivity.class)
						.putExtra("CallingPid", callingPid).putExtra("money", money));
				if ("1".equals(pending.getLogin().is_certuser)
						&& !CommonUtils.ensureCertId(context, callingPid)) {
					startActivity(new Intent(context, GetCertActivity.class).putExtra("CallingPid", callingPid));
				}
				finish();
			}
			return;
		}
		Cl_Login login = new Cl_Login();
		if (!parseResponse(login, response)) {
			return;
		}
		// The account is read again from the input, trimmed the same way as in the request, so the
		// stored qqid matches what was sent.
		String account = accountInput.getText().toString().trim();
		PendingPayment pending = TenpayService.pendingPayments.get(callingPid);
		pending.setLogin(login);
		pending.setQqid(account);
		SharedPreferences.Editor editor = accountPrefs.edit();
		// Checking "remember account" stores the account. The value is the encrypted "TENPAY" +
		// password when the password is also remembered, or "" when it is not. Unchecking it
		// removes any earlier entry for that account.
		if (rememberAccount) {
			editor.putString(account, rememberPassword ? encrypt("TENPAY" + passwordInput.getText()) : "");
		} else {
			editor.remove(account);
		}
		// commit writes synchronously, so the account list is saved before the flow moves on.
		editor.commit();
		// When the config version for "cl_login" has changed, the new version is saved first and
		// the upgrade dialog is shown. The dialog decides whether proceed runs later. Otherwise
		// the order request starts at once.
		if (CommonUtils.needsConfigUpdate(context, "cl_login", callingPid)) {
			CommonUtils.saveConfigVersion(context, "cl_login", callingPid);
			CommonUtils.showUpgradeDialog(this, login.conf_type, login.callback_url, login.href_url, login.version,
					login.upgrade_desc, callingPid, login.cancel_type, "cl_login");
		} else {
			proceed();
		}
	}

	/**
	 * 登录后（有升级提示时在它关闭后）取订单的支付信息：本次应答处理完（进度框关闭）后再发请求
	 */
	@Override
	public void proceed() {
		accountInput.post(() -> startRequest(1, R.string.order_progress));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by the shared exitOnBack with this caller's pid.
		return exitOnBack(keyCode, event, callingPid);
	}

	/**
	 * 帐户和密码的检查（登录、注册共用），0 为通过
	 */
	static int validate(String account, String password) {
		// The account is checked first. Its error hides any password error, so only one message is
		// shown at a time.
		int error = InputChecker.validateAccount(account);
		return error != 0 ? error : InputChecker.validatePassword(password);
	}

	/**
	 * 请求中的密码 p：BCD 编码的时间戳、固定串和以时间戳加密的密码
	 */
	static String passwordField(String password) {
		// Each call builds a fresh PassWdEncUtil. The timestamp inside it is read after encryption
		// and sent, BCD-encoded, ahead of the fixed string and the cipher text.
		PassWdEncUtil encUtil = new PassWdEncUtil();
		encUtil.encryptPasswd(password);
		return new BCDEncUtil().BcdEncode(encUtil.getTimeStamp()) + "F0150A0CD84CE5F0F72582B6266727A67D5473B7"
				+ encUtil.getEncryptPasswd();
	}

	/**
	 * 以 desKey 做 DES 加密，十六进制大写（LoginAccountHandler 用 decDesWithStringKey 解开）
	 */
	private String encrypt(String text) {
		PassWdEncUtil des = new PassWdEncUtil();
		// The timestamp slot is set to desKey, so the same key is used for every remembered
		// password on this device.
		des.setTimeStamp(desKey);
		des.encryptPasswd(text);
		// A failed encryption is stored as "". The account is still remembered, but without a
		// password.
		return des.getEncryptPasswd() == null ? "" : des.getEncryptPasswd();
	}

}
