/*
 * Global mutable screen dimensions held in static fields, both starting at 0.
 */
package com.gardatec.android.util;

/**
 * 屏幕尺寸（像素），0 表示未知
 */
public final class ScreenSize {

	public static int width;

	public static int height;

}
