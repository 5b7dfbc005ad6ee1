/*
 * A process-wide LRU cache of ad bitmaps behind one static instance. Entries are weighed by their
 * byte count, so the limit is in bytes.
 */
package cn.ralrinor.android.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 广告图片的内存缓存, 以 AdUtils.toCacheKey 为键, 总大小为可用内存的 1/8
 */
public class BitmapCache {

	private static final BitmapCache instance = new BitmapCache();
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static BitmapCache getInstance() {
		return instance;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public void remove(String key) {
		cache.remove(key);
	}
}
