package cn.ralrinor.android;

/**
 * 插屏广告框的边框; 其名字随 intent 传给 AdSpotActivity
 */
public enum BorderType {
	/** 无边框 */
	NONE,
	/** 直角线框 */
	LINE,
	/** 圆角线框 */
	ROUND
}
