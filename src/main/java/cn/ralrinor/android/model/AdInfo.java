/*
 * Carries one ad. Its string fields, with getters, setters and toString from Lombok, are filled
 * from the server's JSON, and named bitmaps are added once the images are fetched. isValid and
 * getGifFile decide from these fields, and from the files in FileManager's directory, whether the
 * ad has anything to show.
 */
package cn.ralrinor.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.ralrinor.android.util.AdUtils;
import cn.ralrinor.android.util.FileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 一条广告: 服务器给出的各字段 (图片为 URL) 和 InterstitialLoader.cacheAdImages 取到的图片
 * (i_bm, r_bm, bg_bm, p_bm, bp_bm, icon_bm)。
 */
@Getter
@Setter
@ToString
public class AdInfo {

	private String id;
	private String title;
	private String description;
	private String image;
	private String resImage;
	private String background;
	private String picture;
	private String backPicture;
	private String icon;
	private String url;
	private String openType;
	private String openWay;
	private String rsd;
	private String style;
	private String styleColor;
	private String spotPosition;
	private String spotMode;
	/**
	 * Left out of toString so bitmaps aren't printed; AdManager.requestAd fills only String
	 * fields, so it never touches this map.
	 */
	@ToString.Exclude
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public void putBitmap(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}

	public Bitmap getBitmap(String key) {
		return bitmaps.get(key);
	}

	/**
	 * 有 id 且有可显示的内容: 取到的图片, 已下载的 gif, 网页, 或已解压出 html 的 zip
	 */
	public boolean isValid(Context context) {
		if (TextUtils.isEmpty(id)) {
			return false;
		}
		// Any stored bitmap or non-empty gif file is enough. Otherwise a url not ending in .zip
		// counts as a web page, while a zip url counts only once some .html file exists under the
		// directory named by its cache key.
		if (!bitmaps.isEmpty() || getGifFile(context) != null) {
			return true;
		}
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		if (!url.toLowerCase().endsWith(".zip")) {
			return true;
		}
		String[] html = FileManager.listFiles(
				FileManager.getFile(context, AdUtils.toCacheKey(url)).getPath(), ".html");
		return html != null && html.length > 0;
	}

	/**
	 * gif 图片下载后的文件, 没有则为 null
	 */
	public File getGifFile(Context context) {
		if (picture == null || !picture.toLowerCase().endsWith(".gif")) {
			return null;
		}
		File file = FileManager.getFile(context, AdUtils.toCacheKey(picture) + ".gif");
		return file.length() > 0 ? file : null;
	}
}
