/*
 * Fetches JSON from the ad server: update info for this package and SDK version, and single ads.
 * Both go through get, which reads the server address from a system property. get turns every
 * failure into null: a missing property, a non-200 answer or unparsable JSON. Callers then see an
 * empty map or no ad. getInstance keeps one instance per application context.
 */
package cn.ralrinor.android.util;

import android.content.Context;
import android.net.Uri;

import cn.ralrinor.android.model.AdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向广告服务器请求广告和更新信息。服务器地址取系统属性 {@link #SERVER} (如 http://127.0.0.1:8080);
 * 未设置时不发请求, 视作没有广告。
 * <ul>
 * <li>GET /update?pkg=&amp;sdk= : JSON 对象 {needUpdate, downUrl, updateWord}</li>
 * <li>GET /ad?type=&amp;spot=&amp;pkg= : 一条广告的 JSON 对象, 键为 AdInfo 的字段名; 无广告时非 200</li>
 * </ul>
 */
public class AdManager {

	/** 广告服务器地址的系统属性名 */
	public static final String SERVER = "ad.server";

	private static AdManager instance;
	private final Context context;

	private AdManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AdManager getInstance(Context context) {
		// A different application context replaces the instance, so the kept context matches the
		// latest caller's application context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AdManager(context);
		}
		return instance;
	}

	/**
	 * 更新信息, 各值为字符串; 请求失败时为空表
	 */
	public Map<String, String> getUpdateInfo() {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject json = get("/update?pkg=" + Uri.encode(context.getPackageName()) + "&sdk="
				+ Uri.encode(SdkUtils.getSdkVersion(context)));
		if (json != null) {
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.optString(key));
			}
		}
		return map;
	}

	/**
	 * 请求一条广告
	 * 
	 * @param type 广告类型 (1: 横幅, 2: 全屏, 4: 插屏)
	 * @param spot 广告位尺寸, 如 320S250
	 * @return 广告, 没有时为 null
	 */
	public AdInfo requestAd(int type, String spot) {
		JSONObject json = get("/ad?type=" + type + "&spot=" + Uri.encode(spot) + "&pkg="
				+ Uri.encode(context.getPackageName()));
		if (json == null) {
			return null;
		}
		AdInfo ad = new AdInfo();
		try {
			// Each String field of AdInfo takes the JSON value under its own name, and absent keys
			// give null. The Map field is skipped by the type check. Renaming a field therefore
			// changes the key it reads.
			for (Field field : AdInfo.class.getDeclaredFields()) {
				if (field.getType() == String.class) {
					field.setAccessible(true);
					field.set(ad, json.optString(field.getName(), null));
				}
			}
		} catch (IllegalAccessException e) {
			return null;
		}
		return ad;
	}

	private JSONObject get(String path) {
		String server = System.getProperty(SERVER);
		if (server == null) {
			return null;
		}
		try {
			return new JSONObject(new String(FileManager.read(server.replaceAll("/+$", "") + path), "UTF-8"));
		} catch (Exception e) {
			AdLog.debug("AdManager", path + ": " + e);
			return null;
		}
	}
}
