/*
 * Static helpers shared by the payment screens: fen/yuan amount conversion, plain text file
 * reading and writing, alert, upgrade, retry and exit dialogs, and network checks. Several methods
 * look up per-task state by pid in the shared TenpayService maps. returnToService hands a JSON
 * result to whichever thread waits on the pid's lock. needsConfigUpdate and saveConfigVersion
 * compare and store the login's conf_ver under the preference key dest + "10", so saving after a
 * fetch makes the next check return false until the server version rises. Dialog buttons delegate
 * their actions to listener classes in this package.
 */
package com.gardatec.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welviro.guess_cy.R;
import com.gardatec.android.models.BaseModel;
import com.gardatec.android.models.Cl_Login;
import com.gardatec.android.service.NetBaseActivity;
import com.gardatec.android.service.TenpayService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import tencent.com.cftutils.CertUtil;

/**
 * 公共函数类
 */
public final class CommonUtils {

	/**
	 * 以元为单位格式化金额，分为单位的金额转换为元为单位后保存到0.00格式
	 * 
	 * @param original	待格式化金额（分为单位）
	 * @return	格式化后的金额（元为单位）
	 */
	public static String formatFenAsYuan(String original) {

		// Stays null when the input is not a number; the do/while(false) lets break jump straight
		// to the return.
		String result = null;

		do {

			double amount = 0;

			try {
				amount = Double.parseDouble(original) / 100;
			}catch(NumberFormatException exp) {
				break;
			}

			// The default-locale formatter is used, so separators follow the device locale; with
			// comma grouping, "123456" fen gives "1,234.56".
			NumberFormat fmt = NumberFormat.getInstance();

			// 最大小数位
			fmt.setMaximumFractionDigits(2);
			// 最小小数位
			fmt.setMinimumFractionDigits(2);

			// Exactly two decimals are forced, so 100 fen gives "1.00" and 5 fen gives "0.05".
			result = fmt.format(amount);

		} while (false);

		return result;

	}

	/**
	 * 读取目录下的文件内容
	 * 
	 * @param path	文件路径
	 * @param name	文件名称
	 * @return	文件的内容
	 */
	public static String readFile(String path, String name) {

		String content = null;
		FileReader fr = null;

		try {

			// path and name are joined without a separator, so path must already end with one.
			File file = new File(path + name);

			if (!file.exists()) {
				// A missing file yields null rather than an empty string.
				return content;
			}

			fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);

			StringBuffer contentBuffer = new StringBuffer();

			while (true) {

				String line = br.readLine();

				if (line == null) {
					break;
				}

				// Lines are joined with "\n" and the final line break is dropped, so a file
				// containing "a\nb\n" reads back as "a\nb".
				if (contentBuffer.length() > 0) {
					contentBuffer.append("\n");
				}

				contentBuffer.append(line);
			}

			// If reading fails partway, this assignment is skipped and null is returned.
			content = contentBuffer.toString();

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {

			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {

				}
			}

		}

		return content;
	}

	/**
	 * 显示带有提示信息的Dialog，只有一个确定按钮
	 */
	public static void showAlert(Context context, String retcode, String retmsg, String pid) {

		// The dialog cannot be cancelled and key events go to BackKeyIgnoreListener, so OK is the
		// way out; its RetcodeListener receives the code, message and pid.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setTitle(R.string.dialog_title_tip)
		.setMessage(retmsg)
		.setPositiveButton(R.string.btn_ok, new RetcodeListener(retcode, retmsg, pid, context))
		.setCancelable(false)
		.setOnKeyListener(new BackKeyIgnoreListener());

		// 显示Dialog
		builder.create().show();

	}

	/**
	 * 展示升级对话框
	 * 
	 * @param activity	上下文
	 * @param conf_type	升级类型
	 * @param callback_url	快速升级下载地址
	 * @param href_url	全量下载地址
	 * @param version	最新版本号
	 * @param upgrade_desc	升级信息
	 * @param pid	通道ID
	 * @param cancel_type	取消升级时的处理类型
	 * @param config_key	保存检查时间所用的配置名称
	 */
	public static void showUpgradeDialog(NetBaseActivity activity, String conf_type, String callback_url, String href_url,
			String version, String upgrade_desc, String pid, String cancel_type, String config_key) {
		
		// If any of these four values is null, no dialog is shown at all; upgrade_desc and the
		// remaining arguments may be null.
		if (conf_type == null || callback_url == null || href_url == null || version == null) {
			return;
		}

		// 配置无更新
		if ("0".equals(conf_type)) {

            // conf_type "0" shows a plain notice whose OK button runs UpgradeCancelListener.
            AlertDialog.Builder updatebuilder = new AlertDialog.Builder(activity)
            .setTitle(R.string.dialog_title_tip)
            .setMessage(R.string.upgrade_none)
            .setPositiveButton(R.string.btn_ok, new UpgradeCancelListener(activity, pid));

            // 显示Dialog
            updatebuilder.create().show();
		}

		// 非无更新
		else {

			// The text view with id appImage receives the headline, and the one with id
			// apprequestLayout receives the server's description.
			View upgradeView = LayoutInflater.from(activity).inflate(R.layout.dz_upgrade, null);
			TextView upversion = (TextView)upgradeView.findViewById(R.id.appImage);
			TextView upinfo = (TextView)upgradeView.findViewById(R.id.apprequestLayout);
			
			// 升级信息非空，展示Server响应信息
			if (upgrade_desc != null) {
				// When upgrade_desc is null, the view keeps the text the layout defines.
				upinfo.setText(upgrade_desc);
			}
			
			AlertDialog.Builder updatebuilder = new AlertDialog.Builder(activity)
			.setTitle(R.string.dialog_title_tip)
			.setView(upgradeView)
			.setOnKeyListener(new BackKeyIgnoreListener())
			.setCancelable(false);
			
			// 可选升级
			if ("1".equals(conf_type)) {
				
				// conf_type "1" offers upgrading or postponing; postponing runs
				// UpgradeCancelListener.
				upversion.setText(R.string.upgrade_optional);
				
				updatebuilder.setPositiveButton(R.string.btn_ok, new UpgradeListener(activity,
						callback_url, href_url, pid))
				.setNegativeButton(R.string.btn_upgrade_later, new UpgradeCancelListener(activity, pid));

				// 显示Dialog
				updatebuilder.create().show();

			}

			// 强制升级
			else if ("2".equals(conf_type) || "3".equals(conf_type)) {
				
				// For "2" and "3" the headline puts the version between two string resources, and
				// giving up runs ConfigCheckListener with config_key and cancel_type. A conf_type
				// outside "0" to "3" inflates the view but shows nothing.
				upversion.setText(activity.getString(R.string.upgrade_forced_prefix) + version + activity.getString(R.string.upgrade_forced_suffix));
				
				updatebuilder.setPositiveButton(R.string.btn_ok, new UpgradeListener(activity, 
						callback_url, href_url, pid))
				.setNegativeButton(R.string.btn_give_up, new ConfigCheckListener(activity,config_key,pid,cancel_type));

				// 显示Dialog
				updatebuilder.create().show();

			}

		}

	}

	/**
	 * 把内容写到文件中，不存在则新建，已存在内容则被覆盖
	 * 
	 * @param path	目录
	 * @param name	文件名称
	 * @param content	文件内容
	 */
	public static void writeFile(String path, String name, String content) {

		FileWriter cFile = null;

		try {

			// The mkdirs result is not checked, so a failure here surfaces only as an IOException
			// from the FileWriter.
			File dir = new File(path);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(path + name);			
			// append=false truncates an existing file before writing.
			cFile = new FileWriter(file, false);

			// IOExceptions here and on close are ignored, so callers cannot tell whether the
			// content was written.
			cFile.write(content);

		} catch (IOException e) {

		} finally {

			if (cFile != null) {

				try {
					cFile.close();
				} catch (IOException e) {

				}

			}

		}

	}

	/**
	 * 返回消息到调用方
	 * @param status_code	返回码
	 * @param retmsg	返回信息
	 * @param openid	openid
	 * @param pid	通道id
	 */
	public static void returnToService(String status_code,
			String retmsg,String openid, String pid) {

		// Builds {"result", "info", "statusCode"}, with a null openid or retmsg replaced by an
		// empty string, then passes the JSON text to the caller waiting for pid.
		JSONObject jsonObj = null;
		String retStr = null;
		
	    try {
	    	
	        jsonObj = new JSONObject();
	        
	        if(openid == null){
	        	jsonObj.put("result", "");
	        }else{
	        	jsonObj.put("result", openid);
	        }
	        if(retmsg == null){
	        	jsonObj.put("info", "");
	        }else{
	        	jsonObj.put("info", retmsg);
	        }
	        
	        jsonObj.put("statusCode", status_code);
	        
	        retStr = jsonObj.toString();
	        
	        String info = "returnToService, retStr = " + retStr;

	        
	     } catch (JSONException e) {
	        // On a JSON error retStr stays null, and null is what gets stored for pid below.
	        e.printStackTrace();
	     }
	     // With no lock registered for pid, the result is dropped and no thread is woken.
	     if (TenpayService.locks.get(pid) != null) {
				synchronized (TenpayService.locks.get(pid)) {
					String info = "returnToService, will notify lock to return! pid = " + pid;
					// The result is stored while holding the lock's monitor and before notify, so
					// the woken thread finds it in results; notify wakes only one waiting thread.
					TenpayService.results.put(pid, retStr);
					TenpayService.locks.get(pid).notify();
				}
			}
	}
	
	/**
	 * 返回消息到调用方
	 * @param status_code	返回码
	 * @param retmsg	返回信息
	 * @param openid	openid
	 * @param callback_url 回调URL
	 * @param pid	通道id
	 */
	public static void returnToServiceWithCallback(String status_code,
			String retmsg,String openid, String callback_url, String pid) {

		JSONObject jsonObj = null;
		String retStr = null;
		
	    try {
	    	
	        jsonObj = new JSONObject();
	        
	        // Same handoff as returnToService, plus a callback_url entry when one is given.
	        if (callback_url != null) {
	        	jsonObj.put("callback_url", callback_url);
	        }

	        if(openid == null){
	        	jsonObj.put("result", "");
	        }else{
	        	jsonObj.put("result", openid);
	        }
	        if(retmsg == null){
	        	jsonObj.put("info", "");
	        }else{
	        	jsonObj.put("info", retmsg);
	        }
	        
	        jsonObj.put("statusCode", status_code);
	        
	        retStr = jsonObj.toString();
	        
	        String info = "returnToService, retStr = " + retStr;

	        
	     } catch (JSONException e) {
	        e.printStackTrace();
	     }
	     if (TenpayService.locks.get(pid) != null) {
				synchronized (TenpayService.locks.get(pid)) {
					String info = "returnToService, will notify lock to return! pid = " + pid;
					TenpayService.results.put(pid, retStr);
					TenpayService.locks.get(pid).notify();
				}
			}
	}

	/**
	 * 判断网络状态
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) 
		context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conManager != null) {
			// Returns true as soon as any network of any type reports CONNECTED; no manager or no
			// network info gives false.
			NetworkInfo[] local_infos = conManager.getAllNetworkInfo();
			if (local_infos != null) {
				for (int i = 0; i < local_infos.length; i++) {
					if (local_infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * 根据接入应用返回码进行处理
	 * 
	 * @param context 上下文
	 * @param m 带返回码和返回信息的结果
	 * @param pid 通道ID
	 * @return 返回码是否为0
	 */
	public static boolean handleRetcode(Context context, BaseModel m, String pid) {

		// Only retcode "0" returns true; any other value, including null, shows a non-cancelable
		// dialog and returns false.
		boolean result = false;

		// 当返回码不为0时，弹窗显示结果
		if ("0".equals(m.retcode)){

			result = true;

		}else{

			AlertDialog.Builder ExitAlertbuilder = new AlertDialog.Builder(context)
			.setTitle(R.string.retcode_dialog_title)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.btn_ok, new DismissListener())
			.setCancelable(false)
			.setOnKeyListener(new BackKeyIgnoreListener());


			// This code shows a fixed login-expired text instead of the server message.
			if ("66100000".equals(m.retcode)) {
				ExitAlertbuilder.setMessage(R.string.retcode_login_expired);
			}

			else if ("66100002".equals(m.retcode) || "66210007".equals(m.retcode)) {
				// The second setPositiveButton replaces the DismissListener set above, so for
				// these two codes OK runs RetryListener.
				ExitAlertbuilder.setMessage(m.retmsg).setPositiveButton(R.string.btn_ok, new RetryListener(pid, context));
			}

			else if ("66210035".equals(m.retcode)) {
				String retcode = m.retcode;
				String retmsg = m.retmsg;
				// For this code OK runs RetcodeListener with the code and message, as showAlert
				// does.
				ExitAlertbuilder.setMessage(m.retmsg).setPositiveButton(R.string.btn_ok, new RetcodeListener(retcode, retmsg,pid,context));
			}
			
			// 有返回信息时直接显示，否则显示默认提示
			else if (m.retmsg != null && !"".equals(m.retmsg.trim())) {
				// The server message is used unless it is null or blank, in which case the default
				// text appears.
				ExitAlertbuilder.setMessage(m.retmsg);
			}

			else {
				ExitAlertbuilder.setMessage(R.string.retcode_default_msg);
			}

			ExitAlertbuilder.create();

			ExitAlertbuilder.show();

		}

		return result;

	}

	/**
	 * 用QQ浏览器打开指定地址
	 * @param context	上下文
	 * @param callbackScheme 回调地址的scheme
	 * @return 是否正常启动了QQ浏览器
	 */
	public static boolean openBrowserWithUrl(Context context, String callbackScheme) {
		boolean returnValue = false;

		if (context != null) {
			Uri callbackUrl;
			try {
				callbackUrl = Uri.parse(callbackScheme);
				if (callbackUrl == null) {
					return false;
				}
				
				PackageManager pm = context.getPackageManager();
				// getPackageInfo throws when the package is not installed; that exception, like
				// any other in this block, becomes false.
				PackageInfo packageInfo = pm.getPackageInfo("com.tencent.mtt", 0);
				if (packageInfo == null) {
					return false;
				}
				// Installed builds with a versionCode below 5 are rejected.
				if (packageInfo.versionCode < 5) {
					return false;
				}
			}
			catch (Exception e) {
				return false;
			}

			// startActivity lies outside the try, so an exception from it reaches the caller
			// instead of returning false.
			Intent browserIntent = new Intent("com.tencent.QQBrowser.action.VIEW");
			browserIntent.setData(callbackUrl);
			context.startActivity(browserIntent);

			returnValue = true;
		}


		return returnValue;
	}

	/**
	 * 是否需要更新配置
	 * 
	 * @param context	上下文
	 * @param dest 获取网络配置的请求参数名称
	 * @param pid 支付任务的标识
	 * @return true 需要更新，false 不需要更新
	 */
	public static boolean needsConfigUpdate(Context context,String dest, String pid) {
		
		// Without a pending payment or a login, an update is always requested.
		PendingPayment pending = TenpayService.pendingPayments.get(pid);
		
		if (pending == null) {
			return true;
		}
		
		SharedPreferences prefs = context.getSharedPreferences("ConfigPref",Context.MODE_PRIVATE);
		
		// The saved version defaults to "0" and is read from the same dest + "10" key that
		// saveConfigVersion writes.
		String savedVersion = prefs != null ? prefs.getString(dest+"10", "0") : null;
		
		if (pending.getLogin() == null) {
			return true;
		}		
		
		// Compares numerically after stripping commas. conf_ver "3" against saved "2" gives true,
		// equal values give false, and an unparseable conf_ver gives false.
		return isAmountGreater(pending.getLogin().conf_ver,savedVersion);
	}

	/**
	 * 将以元为单位的金额转换为以分为单位
	 * 
	 * @param old_amount 以元为单位的金额
	 * @return 以分为单位的金额
	 */
	public static String yuanToFen(String old_amount) {
		int intFenAmount = 0;

		double yuanAccount = 0;

		// Non-numeric input throws NumberFormatException here, whereas formatFenAsYuan returns
		// null.
		yuanAccount = Double.parseDouble(old_amount);

		// Rounding absorbs binary error: "12.34" times 100 is just under 1234, and Math.round
		// brings it back to 1234.
		intFenAmount = (int)Math.round(yuanAccount * 100);

		String fenAmount = Integer.toString(intFenAmount);
		
		return fenAmount;
	}

	/**
	 * 显示错误提示
	 */
	public static void showErrorToast(Context activity) {
		Toast.makeText(activity, R.string.parse_error_toast, Toast.LENGTH_LONG).show();
	}

	/**
	 * 保存当前配置版本到配置文件
	 * @param context 上下文
	 * @param dest 获取网络配置的请求参数名称
	 * @param pid 支付任务的标识
	 */
	public static void saveConfigVersion(Context context,String dest, String pid) {

		do {

			// Nothing is saved without a pending payment, the preferences and a login; each is
			// checked in turn and leaves via break.
			PendingPayment pending = TenpayService.pendingPayments.get(pid);

			if (pending == null) {
				break;
			}
			

			SharedPreferences prefs;
			SharedPreferences.Editor editor;

			prefs = context.getSharedPreferences("ConfigPref",Context.MODE_PRIVATE);

			if (prefs == null) {
				break;
			}
			
			if (pending.getLogin() == null) {
				break;
			}
			
			editor = prefs.edit();
			
			editor.putString(dest + "10", pending.getLogin().conf_ver);
			
			// commit writes synchronously, so a following needsConfigUpdate already sees the new
			// version.
			editor.commit();

		}while (false);

	}

	/**
	 * 保存证书标识
	 * 
	 * @param context	上下文
	 * @param pid	通道ID
	 */
	public static boolean ensureCertId(Context context, String pid) {

		PendingPayment pending = TenpayService.pendingPayments.get(pid);

		if (pending == null) {
			return false;
		}

		Cl_Login cl_login = pending.getLogin();
		
		// A certificate id chosen earlier is kept without consulting CertUtil again.
		if (cl_login.currentCertID != null) {
			return true;
		}
		
		CertUtil certutil = CertUtil.getInstance();
		certutil.resetCertPath(context, pid);

		String cid = certutil.getCertId();

		if (cid == null || "".equals(cid)) {
			return false;
		}

		// 检查cid是否在有效列表中
		if (cl_login.cert_list == null || cl_login.cert_list.indexOf(cid) < 0) {
			return false;
		}

		cl_login.currentCertID = cid;

		return true;
	}
	
	/**
	 * 判断amount1是否大于amount2
	 * 
	 * amount1非空而amount2为空时返回true，数值无法解析时返回false
	 */
	public static boolean isAmountGreater(String amount1,String amount2) {
		
		boolean result = false;
		
		do {
			
			if (amount1 == null) {
				break;
			}
			
			// A non-empty amount1 beats a null or empty amount2 without parsing. An empty amount1
			// falls through, fails to parse and gives false.
			if (amount1 != null && amount1.length() != 0 && (amount2 == null || amount2.length() == 0)) {
				result = true;
				break;
			}
			
			try {
				
				// Commas are removed so grouped values compare as numbers: "1,200" against "999"
				// becomes 1200 > 999, true.
				amount1 = amount1.replaceAll(",", "");
				amount2 = amount2.replaceAll(",", "");
				
				Double d1 = Double.parseDouble(amount1);
				Double d2 = Double.parseDouble(amount2);
				
				// The comparison is strict, so equal values give false.
				if (d1-d2>0) {
					result = true;
					break;
				}
				
			}catch(NumberFormatException exp) {
				break;
			}
			
		} while (false);
				
		return result;
				
	}
	
	/**
	 * 显示网络出错重试或直接退出的对话框
	 * @param context 上下文
	 * @param pid 支付任务标识
	 */
	public static void showRetryDialog(Context context, String pid) {
		
		// OK runs ExitListener for pid; Cancel only dismisses the dialog.
		new AlertDialog.Builder(context)
		.setTitle(R.string.dialog_title_tip)
		.setMessage(R.string.network_error_exit_prompt)
		.setPositiveButton(R.string.btn_ok, new ExitListener(pid, context))
		.setNegativeButton(R.string.btn_cancel, new DismissListener())
		.create().show();
		
	}
	
	/**
	 * 显示退出环境的对话框
	 * @param activity 当前支付任务的Activity
	 * @param pid 支付任务的标识
	 */
	public static void showExitDialog(Context activity, String pid) {
		
		new AlertDialog.Builder(activity)
		.setTitle(R.string.dialog_title_tip)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.exit_pay_prompt)
		.setPositiveButton(R.string.btn_ok, new ExitListener(pid, activity))
		.setNegativeButton(R.string.btn_cancel, new DismissListener())
		.create().show();
		
	}

}
