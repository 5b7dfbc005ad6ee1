/*
 * Holds only the static listener that receives the outcome of InterstitialLoader.loadLargeAd.
 */
package cn.ralrinor.android;

/**
 * 插屏广告的入口: adListener 收到 InterstitialLoader.loadLargeAd 的结果
 */
public class InterstitialAd {

	public static AdListener adListener;
}
