/*
 * Loads a remote configuration at startup, stores its ad and display settings, and shows update
 * prompts based on it. init records the activity and calls doLoadRemoteConfig, which requests the
 * config over HTTP and also re-parses the last response cached in mStats. processRespContentAds
 * decodes either response into settings, ad lists and the shared mUpdateNode. Only the cached
 * parse calls applyRemoteConfig, which may show an optional prompt, or save a forced update to
 * mStats that doCheckVer reads on later launches.
 */
package com.welviro.template;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welviro.guess_cy.R;
import com.samsoft.core.common.CUtility;
import com.samsoft.core.common.MyLog;
import com.samsoft.core.idl.IHttpService;
import com.samsoft.facade.AD_NODE;
import com.samsoft.facade.AD_NODE_EX;
import com.samsoft.facade.AdInterstitial;
import com.samsoft.facade.AdLayout;
import com.samsoft.facade.AdPusher;
import com.samsoft.facade.CCommonDlg;
import com.samsoft.facade.CMainApp;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZCommon {
	/**
	 * The single shared instance, created on the first sharedInstance call and returned by every
	 * later call.
	 */
	private static DZCommon mInstance = null;
	private final static String TAG = "DZCommon";
	
	public static DZCommon sharedInstance() {
		if (mInstance == null) {
			mInstance = new DZCommon();
		}

		return mInstance;
	}

	/**
	 * Returns false and opens the forced-update dialog when a forced version saved by an earlier
	 * applyRemoteConfig is newer than the running build; otherwise returns true. Example: a saved
	 * 12 with running version 10 blocks, while with nothing saved the default 0 never exceeds a
	 * real version code.
	 */
	public boolean doCheckVer() {
		boolean canGo = false;

		if (CMainApp.mStats.getValueInt("K_FORCE_UN_VERSION", 0) > CMainApp.getVersionCode()) {
			mUpdateNode.un_tips = CMainApp.mStats.getValueStr("K_FORCE_UN_TIPS", "");
			mUpdateNode.un_link = CMainApp.mStats.getValueStr("K_FORCE_UN_LINK", "");
			mUpdateNode.un_delayed = CMainApp.mStats.getValueInt("K_FORCE_UN_DELAYED", 0);
			doForceUpdate(mUpdateNode);
		} else {
			canGo = true;
		}

		return canGo;
	}
	
	/**
	 * Must run before doCheckVer or any config prompt, because those dialogs read the activity set
	 * here through CMainApp.getCurActivity.
	 */
	public void init(Activity act) {
		CMainApp.setCurActivity(act);
		CMainApp.trackPageView("homepage_ver_" + CMainApp.getVersionCode());
		doLoadRemoteConfig();
	}

	// 缓存的远程配置内容
	private static final String K_RESP_CONTENT_ADS = "K_RESP_CONTENT_ADS";
	
	/**
	 * Holds the update_node block of the config. un_delayed is the milliseconds passed to
	 * sendEmptyMessageDelayed before the link opens, and un_version is compared with the running
	 * version code.
	 */
	private class UPDATE_NODE {
		private int un_code;/*0:不做任何处理 1:普通提示 2:强制更新*/
		private String un_tips;
		private String un_link;
		private int un_delayed;
		private int un_version;
		
		public UPDATE_NODE() {
			un_code = 0;
			un_tips = "";
			un_link = "";
			un_delayed = 0;
			un_version = 0;
		}
	}
	
	/**
	 * Shared by doCheckVer, processRespContentAds and applyRemoteConfig; a parse overwrites it
	 * only when the config contains an update_node object.
	 */
	private UPDATE_NODE mUpdateNode = new UPDATE_NODE();

	static {
		// Runs once when the class is first loaded, before sharedInstance creates the instance.
		MyLog.setPrintLog(false);
	}

	/**
	 * The dialog is set non-cancelable and both of its buttons end in doQuit, so the user cannot
	 * keep using the current build past it.
	 */
	private void doForceUpdate(UPDATE_NODE updateNode) {
		final Activity act = (Activity) CMainApp.getCurActivity();
		final CCommonDlg dlg = new CCommonDlg(act, true, true);
		dlg.setMessage(updateNode.un_tips);
		dlg.setPositiveButton(R.string.update_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Handler h = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(updateNode.un_link));
						act.startActivity(intent);
						doQuit();
					}
				};
				// The link opens after un_delayed milliseconds; with 2000 the view intent fires
				// two seconds after the tap, and with 0 it is posted at once.
				h.sendEmptyMessageDelayed(0, updateNode.un_delayed);

				dlg.hide();
			}
		});
		dlg.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doQuit();
				dlg.hide();
			}
		});
		dlg.setCancelable(false);
		dlg.show();
	}

	/**
	 * Finishes the current activity. A fresh push request follows only when the ksicaever stat is
	 * false and the enable_push setting, which defaults to true, is still on.
	 */
	private void doQuit() {
		Activity act = (Activity) CMainApp.getCurActivity();
		if (act != null) {
			act.finish();
			boolean disableAds = CMainApp.mStats.getValueBool("ksicaever", false);
			if (!disableAds) {
				if (CMainApp.mSetting.getValueBool("enable_push", true)) {
					AdPusher.requestFreshPush(act);
				}
			}
		}
	}

	private void doLoadRemoteConfig() {
		IHttpService.IHttpRequest ihr = CMainApp.mHttpService.createHttpRequest();
		ihr.addFixedParam("iprefix", CMainApp.getIMSIPrefix());
		ihr.addFixedParam("ipackage", CMainApp.getPackageId());
		ihr.addFixedParam("iversion", "" + CMainApp.getVersionCode());
		// The response to this request is parsed with isLocal false, so it updates settings and
		// the cache but shows no update prompt on this launch.
		ihr.requestUrl(CMainApp.getRemoteConfigUrl(1001), "", 0, new IHttpService.IHttpRequestEvent() {
			@Override
			public void onHttpRequestSucc(String respContent) {
				processRespContentAds(respContent, false);
			}

			@Override
			public void onHttpRequestFail(int errorCode) {
				Log.i(TAG, "onHttpRequestFail, errorCode= " + errorCode);
			}
		});

		// A response saved in mStats from an earlier run is parsed with isLocal true, which is the
		// only path that reaches applyRemoteConfig. On a first run the cache is empty, so no
		// prompt appears.
		String strRespContent = CMainApp.mStats.getValueStr(K_RESP_CONTENT_ADS, "");
		if (strRespContent.length() > 0) {
			processRespContentAds(strRespContent, true);
		}
	}
	
	private void applyRemoteConfig() {
		final Activity act = (Activity) CMainApp.getCurActivity();
		// Both prompt types need a version newer than the running one; any un_code other than 1 or
		// 2 does nothing.
		if (mUpdateNode.un_version > CMainApp.getVersionCode()) {
			if (mUpdateNode.un_code == 1) {
				final CCommonDlg dlg = new CCommonDlg(act, true, true);
				dlg.setMessage(mUpdateNode.un_tips);
				dlg.setPositiveButton(R.string.update_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Handler h = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(mUpdateNode.un_link));
								act.startActivity(intent);
							}
						};
						h.sendEmptyMessageDelayed(0, mUpdateNode.un_delayed);

						dlg.hide();
					}
				});
				// Cancelling passes no listener, so the app keeps running. Unlike in the forced
				// dialog, confirming here does not quit either.
				dlg.setNegativeButton(R.string.update_cancel, null);
				dlg.setCancelable(false);
				dlg.show();
			} else if (mUpdateNode.un_code == 2) {
				// Saving the forced update lets doCheckVer block later launches from the stored
				// values without waiting for a new response.
				CMainApp.mStats.setValueStr("K_FORCE_UN_TIPS", mUpdateNode.un_tips);
				CMainApp.mStats.setValueStr("K_FORCE_UN_LINK", mUpdateNode.un_link);
				CMainApp.mStats.setValueInt("K_FORCE_UN_DELAYED", mUpdateNode.un_delayed);
				CMainApp.mStats.setValueInt("K_FORCE_UN_VERSION", mUpdateNode.un_version);
				doForceUpdate(mUpdateNode);
			}
		}
	}
	
	private void processRespContentAds(String respContent, boolean isLocal) {
		try {
			// The body is URL-decoded as GBK, then passed through CUtility.fromHex, and the result
			// must be a JSON object. Any failure jumps to the catch block, and the settings
			// already written stay in place.
			String content = CUtility.fromHex(URLDecoder.decode(respContent, "gbk"));
			JSONObject jsonObj = new JSONObject(content);

			CMainApp.mSetting.setValueBool("enable_game_page_adview", jsonObj
					.optBoolean("enable_game_page_adview", false));
			CMainApp.mSetting.setValueBool("enable_result_page_adview", jsonObj
					.optBoolean("enable_result_page_adview", false));
			CMainApp.mSetting.setValueInt("adview_hide_tick", jsonObj.optInt("adview_hide_tick",
					CONFIG_DATA.V_ADVIEW_HIDE_TICK_DEFAULT));
			CMainApp.mSetting.setValueInt("adview_hide_interval", jsonObj.optInt(
					"adview_hide_interval", CONFIG_DATA.V_ADVIEW_HIDE_INTERVAL_DEFAULT));
			CMainApp.mSetting.setValueStr("adview_tips", URLDecoder.decode(jsonObj.optString(
					"adview_tips", ""), "gbk"));
			CMainApp.mSetting.setValueBool("enable_welviro_ads", jsonObj.optBoolean(
					"enable_welviro_ads", true));
			CMainApp.mSetting.setValueBool("enable_welviro_jctj",
					jsonObj.optBoolean("enable_welviro_jctj", false));

			// When ksicaever is set, none of the three ad lists is reset and enable_push keeps its
			// stored value.
			boolean disableAds = CMainApp.mStats.getValueBool("ksicaever", false);
			if (!disableAds) {
				JSONArray jsonAdNodes = jsonObj.optJSONArray("adview_nodes");
				ArrayList<AD_NODE> adviewNodes = new ArrayList<AD_NODE>();
				adviewNodes.clear();
				// A missing array still triggers a reset with an empty list. An element that is
				// not an object throws and stops the rest of the parse.
				if (jsonAdNodes != null) {
					for (int i = 0; i < jsonAdNodes.length(); i++) {
						JSONObject tmpJsonObj = jsonAdNodes.getJSONObject(i);
						AD_NODE adNode = new AD_NODE();
						adNode.ad_type = tmpJsonObj.optString("ad_type", "");
						adNode.ad_id = tmpJsonObj.optString("ad_id", "");
						adNode.ad_sec = tmpJsonObj.optString("ad_sec", "");
						adNode.ad_weight = tmpJsonObj.optInt("ad_weight", 0);
						adNode.ad_virtual_clickable = tmpJsonObj.optBoolean("ad_virtual_clickable", false);
						adviewNodes.add(adNode);
					}
				}
				AdLayout.resetConfig(adviewNodes);
			}

			if (!disableAds) { // 解析推送广告
				ArrayList<AD_NODE_EX> adPushNodes = new ArrayList<AD_NODE_EX>();
				JSONArray jsonAdNodes = jsonObj.optJSONArray("ad_push_nodes");
				adPushNodes.clear();
				if (jsonAdNodes != null) {
					for (int i = 0; i < jsonAdNodes.length(); i++) {
						JSONObject tmpJsonObj = jsonAdNodes.getJSONObject(i);
						AD_NODE_EX adNode = new AD_NODE_EX();
						adNode.ad_type = tmpJsonObj.optString("ad_type", "");
						adNode.ad_param1 = tmpJsonObj.optString("ad_param1", "");
						adNode.ad_param2 = tmpJsonObj.optString("ad_param2", "");
						adNode.ad_param3 = tmpJsonObj.optString("ad_param3", "");
						adNode.ad_weight = tmpJsonObj.optInt("ad_weight", 0);
						adPushNodes.add(adNode);
					}
				}
				AdPusher.resetConfig(adPushNodes);
				CMainApp.mSetting.setValueBool("enable_push", jsonObj.optBoolean(
						"enable_push", true));
			}
			
			if (!disableAds) {
				ArrayList<AD_NODE_EX> adNodes = new ArrayList<AD_NODE_EX>();
				JSONArray jsonAdNodes = jsonObj.optJSONArray("ad_interstitial_nodes");
				adNodes.clear();
				if (jsonAdNodes != null) {
					for (int i = 0; i < jsonAdNodes.length(); i++) {
						JSONObject tmpJsonObj = jsonAdNodes.getJSONObject(i);
						AD_NODE_EX adNode = new AD_NODE_EX();
						adNode.ad_type = tmpJsonObj.optString("ad_type", "");
						adNode.ad_param1 = tmpJsonObj.optString("ad_param1", "");
						adNode.ad_param2 = tmpJsonObj.optString("ad_param2", "");
						adNode.ad_param3 = tmpJsonObj.optString("ad_param3", "");
						adNode.ad_weight = tmpJsonObj.optInt("ad_weight", 0);
						adNodes.add(adNode);
					}
				}
				AdInterstitial.resetConfig(adNodes);
			}

			// 自动更新相关控制
			JSONObject jsonUpdateCode = jsonObj.optJSONObject("update_node");
			if (jsonUpdateCode != null) {
				mUpdateNode.un_code = jsonUpdateCode.optInt("un_code", 0);
				mUpdateNode.un_tips = jsonUpdateCode.optString("un_tips", "");
				if (mUpdateNode.un_tips.length() > 0) {
					mUpdateNode.un_tips = URLDecoder.decode(mUpdateNode.un_tips, "gbk");
				}
				mUpdateNode.un_link = jsonUpdateCode.optString("un_link", "");
				if (mUpdateNode.un_link.length() > 0) {
					mUpdateNode.un_link = URLDecoder.decode(mUpdateNode.un_link, "gbk");
				}
				mUpdateNode.un_delayed = jsonUpdateCode.optInt("un_delayed", 0);
				mUpdateNode.un_version = jsonUpdateCode.optInt("un_version", 0);
			}

			MyLog.i(TAG, "The respContent has been parsed successfully");
			// The raw, still-encoded response is cached only when it came from the network and was
			// parsed without an exception, so a response that fails to parse never replaces the
			// cached one.
			if (respContent != null && respContent.length() > 0) {
				if (!isLocal) {
					CMainApp.mStats.setValueStr(K_RESP_CONTENT_ADS, respContent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This also runs after a parse exception, applying whatever mUpdateNode holds at that
		// point.
		if (isLocal) {
			applyRemoteConfig();
		}
	}
}
