/*
 * Shared UI state for the dialogs: init records orientation and keyboard height from the current
 * screen, getBitmap loads asset images into a static map on first use, and release recycles and
 * forgets them all. Fields are static, so the last init wins for every dialog.
 */
package mm.purchasesdk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;

/** 界面资源：assets 中的图片（加载一次），屏幕方向与键盘高度 */
public class ResourceUtil {

	/** 横屏时键盘用两行的图片样式 */
	public static boolean landscape = false;
	/**
	 * 0 until init has run.
	 */
	public static int keyboardHeight = 0;

	private static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	/** 按当前屏幕定方向与键盘高度（屏高的五分之二） */
	public static void init(Context context) {
		landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Multiplying before dividing keeps precision: a 1920-pixel height gives 1920*2/5 = 768.
		keyboardHeight = context.getResources().getDisplayMetrics().heightPixels * 2 / 5;
	}

	/** @return assets 中 path 的图片，不存在时 null */
	public static synchronized Bitmap getBitmap(Context context, String path) {
		// Keyed by asset path; a failed decode is not stored, so it is tried again on the next
		// call.
		Bitmap bitmap = bitmaps.get(path);
		if (bitmap == null) {
			try {
				InputStream in = context.getAssets().open(path);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				// An asset that cannot be opened or read gives null.
				return null;
			}
			if (bitmap != null) {
				bitmaps.put(path, bitmap);
			}
		}
		return bitmap;
	}

	/** 界面全部关闭后释放图片 */
	public static synchronized void release() {
		for (Bitmap bitmap : bitmaps.values()) {
			// Recycled bitmaps can no longer be drawn, so no view may still show one handed out
			// earlier.
			bitmap.recycle();
		}
		bitmaps.clear();
	}
}
