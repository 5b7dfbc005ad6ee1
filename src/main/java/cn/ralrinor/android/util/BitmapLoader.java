/*
 * Gets ad bitmaps from disk or network and puts each one it decodes into BitmapCache. Files are
 * cached under the key they were saved with, downloads under the url's cache key. saveToFile
 * writes PNG, so a later loadFromFile of the same key decodes it.
 */
package cn.ralrinor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 从文件或网络取广告图片; 取到的图片放进 BitmapCache
 */
public class BitmapLoader {

	/**
	 * 读 FileManager 目录下名为 key 的图片; 没有则为 null
	 */
	public static Bitmap loadFromFile(Context context, String key) {
		File file = FileManager.getFile(context, key);
		// A missing file, or one BitmapFactory can't decode, gives null and nothing is cached.
		Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap != null) {
			BitmapCache.getInstance().put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * 下载并解码 url 的图片; 失败则为 null
	 */
	public static Bitmap download(Context context, String url) {
		try {
			byte[] data = FileManager.read(url);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				BitmapCache.getInstance().put(AdUtils.toCacheKey(url), bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			AdLog.debug("BitmapLoader", url + ": " + e);
			return null;
		}
	}

	/**
	 * 把图片以 PNG 存为 FileManager 目录下的 key; bitmap 为 null 时不做事
	 */
	public static void saveToFile(Context context, Bitmap bitmap, String key) {
		if (bitmap == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(FileManager.getFile(context, key));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			AdLog.debug("BitmapLoader", key + ": " + e);
		}
	}
}
