package cn.ralrinor.android;

/**
 * 广告加载结果的回调
 */
public interface AdListener {

	/** 广告已收到并可显示 */
	void onReceiveSuccess();

	/**
	 * 没有可显示的广告
	 * 
	 * @param code 失败码 (2: 无广告)
	 */
	void onReceiveFail(int code);
}
