/*
 * Constant keys for configuration entries and item settings, most of them paired with a V_ default
 * of the type their entry holds. Some key strings repeat the constant's name and others are short
 * lowercase names. The string value, not the Java name, identifies an entry, so changing a value
 * means a different key.
 */
package com.welviro.template;

/**
 * Holds only static constants and reads or writes no value.
 */
public class CONFIG_DATA {


	/*
	 * <b>[配置项]</b> : 当前Activity
	 */
	public static final String K_CUR_ACTIVITY				= "K_CUR_ACTIVITY";
	
	
	
	/*
	 * <b>[配置项]</b> : 强制检查升级UNIX时间
	 * <pre>
	 * 1. <b>作用</b>: 用于版本检查 <br>
	 * </pre>
	 */
	public static final String K_FORCE_UN_VERSION = "K_FORCE_UN_VERSION";
	
	
	
	/*
	 * <b>[配置项]</b> : 强制检查Link数据UNIX时间
	 * <pre>
	 * 1. <b>作用</b>: 用于link检查 <br>
	 * </pre>
	 */
	public static final String K_FORCE_UN_LINK = "K_FORCE_UN_LINK";
	
	
	
	/*
	 * <b>[配置项]</b> : 强制检查Tips数据UNIX时间
	 * <pre>
	 * 1. <b>作用</b>: 用于tips检查 <br>
	 * </pre>
	 */
	public static final String K_FORCE_UN_TIPS = "K_FORCE_UN_TIPS";
	
	
	
	/*
	 * <b>[配置项]</b> : 广告等待上报消息队列
	 */
	public static final String K_FORCE_UN_DELAYED = "K_FORCE_UN_DELAYED";
	
	
	
	/*
	 * <b>[配置项]</b> : 推送服务广告窗事件列表<JSONArray>
	 */
	public static final String K_AD_PUSH_NODES = "ad_push_nodes";
	
	
	
	/*
	 * <b>[配置项]</b> : 游戏结算页广告窗开启
	 * <pre>
	 * 1. <b>作用</b>: 广告服务开关
	 * 2. <b>取值</b>: [TRUE/FALSE]
	 * 3. <b>默认</b>: D-V_ENABLE_RESULT_PAGE_ADVIEW_DEFAULT
	 * </pre>
	 */
	public static final String K_ENABLE_RESULT_PAGE_ADVIEW = "enable_result_page_adview";
	/**
	 * The result page ad view is off by default.
	 */
	public static final boolean V_ENABLE_RESULT_PAGE_ADVIEW_DEFAULT = false;
	
	
	
	/*
	 * <b>[配置项]</b> : 游戏开始页广告窗开启
	 * <pre>
	 * 1. <b>作用</b>: 广告服务开关
	 * 2. <b>默认</b>: FALSE
	 * 3. <b>取值</b>: [TRUE/FALSE]
	 * </pre>
	 */
	public static final String K_ENABLE_GAME_PAGE_ADVIEW = "enable_game_page_adview";
	/**
	 * The game page ad view is also off by default.
	 */
	public static final boolean V_ENABLE_GAME_PAGE_ADVIEW_DEFAULT = false;
	
	
	
	/*
	 * <b>[配置项]</b> : 广告窗固定格式提示信息<br>
	 * <pre>
	 * 1. <b>默认</b>: D-V_ADVIEW_TIPS_DEFAULT
	 * 2. <b>取值</b>: [FORMAT_STRING]
	 * </pre>
	 */
	public static final String K_ADVIEW_TIPS = "adview_tips";
	
	
	
	/*
	 * <b>[配置项]</b> : 广告窗停留时长<br>
	 * <pre>
	 * 1. <b>默认</b>: D-V_ADVIEW_HIDE_INTERVAL_DEFAULT
	 * </pre>
	 */
	public static final String K_ADVIEW_HIDE_INTERVAL = "adview_hide_interval";
	/**
	 * Default for K_ADVIEW_HIDE_INTERVAL; the constant carries no unit.
	 */
	public static final int    V_ADVIEW_HIDE_INTERVAL_DEFAULT = 5;
	
	
	
	/*
	 * <b>[配置项]</b> : 广告窗的Tick时长<br>
	 * <pre>
	 * 1. <b>默认</b>: D-V_ADVIEW_HIDE_TICK_DEFAULT
	 * </pre>
	 */
	public static final String K_ADVIEW_HIDE_TICK = "adview_hide_tick";
	/**
	 * Default for K_ADVIEW_HIDE_TICK, also a bare int with no unit.
	 */
	public static final int V_ADVIEW_HIDE_TICK_DEFAULT = 300000;
	
	
	
	/*
	 * <b>[配置项]</b> : 广告窗的出现事件列表<JSONArray>
	 */
	public static final String K_ADVIEW_NODES = "adview_nodes";
	
	
	
	/*
	 * <b>[配置项]</b> : 广告窗的扩展事件列表<JSONArray>
	 */
	public static final String K_ADVIEW_EX_NODES = "adview_ex_nodes";
	
	
	
	/**
	 * Switch key whose boolean default, false, is on the next line.
	 */
	public static final String K_ENABLE_WELVIRO_JCTJ = "enable_welviro_jctj";
	public static final boolean V_ENABLE_WELVIRO_JCTJ_DEFAULT = false;
	
	
	
	/*
	 * <b>[配置项]</b> : 自有盒子开关
	 * <pre>
	 * 1. <b>取值</b>: [TRUE/FALSE]
	 * 2. <b>默认</b>: D-V_ENABLE_WELVIRO_ADS_DEFAULT
	 * </pre>
	 */
	public static final String K_ENABLE_WELVIRO_ADS = "enable_welviro_ads";
	/**
	 * Unlike the ad view switches above, this one defaults to on.
	 */
	public static final boolean V_ENABLE_WELVIRO_ADS_DEFAULT = true;
	
	
	
	/*
	 * <b>[商品参数]</b> clear_ads_ever
	 * <pre>
	 * 1. <b>作用</b>: 标记是否需要永久去除广告
	 * 2. <b>取值</b>: [TRUE/FALSE]
	 * 3. <b>默认</b>: FALSE
	 * </pre>
	 */
	public static final String K_SOCIAL_ITEM_CLEAR_ADS_EVER 		= "ksicaever";
	/**
	 * Item flag stored under the key string ksicaever; off by default.
	 */
	public static final boolean V_SOCIAL_ITEM_CLEAR_ADS_EVER_DEFAULT	= false;
	
	
	
	/*
	 * <b>[商品参数]</b> double<br>
	 * <pre>
	 * 1. <b>作用</b>: 标记是否需要加倍游戏中生效的道具
	 * 2. <b>默认</b>: 1
	 * </pre>
	 */
	public static final String K_SOCIAL_ITEM_DOUBLE 			= "ksidouble";
	/**
	 * Held as an int with a default of 1, unlike the boolean item flags around it.
	 */
	public static final int    V_SOCIAL_ITEM_DOUBLE_DEFAULT		= 1;
	
	
	
	/*
	 * <b>[商品参数]</b> big_present<br>
	 * <pre>
	 * 1. <b>作用</b>: 标记是否需要提供超级大礼包
	 * 2. <b>默认</b>: FALSE
	 * </pre>
	 */
	public static final String K_SOCIAL_ITEM_BIG_PRESENT 			= "K_SOCIAL_ITEM_BIG_PRESENT";
	/**
	 * Defaults to off; its key string repeats the constant name, unlike the two item keys above.
	 */
	public static final boolean V_SOCIAL_ITEM_BIG_PRESENT_DEFAULT		= false;
	
	
	
	/*
	 * <b>[配置项]</b> : 推送开关
	 */
	public static final String K_ENABLE_PUSH = "enable_push";
	
	
	
	/*
	 * <b>[默认数据]</b> enable_push
	 */
	public static final boolean V_ENABLE_PUSH_DEFAULT = true;
	
	
	
	/*
	 * <b>[默认数据]</b> adview_tips
	 */
	public static final String V_ADVIEW_TIPS_DEFAULT = "";
}
