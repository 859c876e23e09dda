/*
 * Integer error codes for ad loading, showing, response parsing and video playback, grouped by
 * range: the 3000s cover request, response, splash and reward-video errors, the 4000s native
 * video, the 5000s video playback and the 6000s interstitial loading. The codes are plain
 * constants, so callers compare them by value.
 */
package com.yd.saas.hm.adx.contract;

/**
 * Description :广告错误码
 */
public class AdErrorCodeConstants {

	/**
	 * 响应超时时间错误码
	 */
	public static final int AD_RESPONSE_TIME_OUT_ERROR = 3001;
	/**
	 * 重复调用loadAd或showAd方法
	 */
	public static final int AD_REPEAT_LOAD_ERROR = 3000;

	/**
	 * 加载参数错误
	 */
	public static final int AD_REPEAT_LOAD_PARAMS_ERROR = 3009;

	/**
	 * 开屏、插屏、横幅、信息流等数据解析错误
	 */
	public static final int AD_RESPONSE_ERROR = 3002;
	/**
	 * 响应数据为空
	 */
	public static final int AD_RESPONSE_NO_DATA_ERROR = 3006;
	/**
	 * 没有广告数据
	 */
	public static final int AD_RESPONSE_AD_ERROR = 3007;
	/**
	 * 开屏广告展示失败
	 */
	public static final int AD_OPEN_SHOW_ERROR = 3008;
	/**
	 * Splash load failure, the load-side partner of AD_OPEN_SHOW_ERROR, which covers the show
	 * failure.
	 */
	public static final int AD_OPEN_LOAD_ERROR = 3009;


	/**
	 * 激励视频参数错误
	 */
	public static final int VIDEO_OPEN_PARAM_ERROR = 3100;

	/**
	 * 激励视频加载错误
	 */
	public static final int AD_REWARD_LOAD_ERROR = 3200;
	/**
	 * 视频数据解析失败
	 */
	public static final int VIDEO_INFO_ERROR = 3003;
	/**
	 * 视频资源缓存失败
	 */
	public static final int VIDEO_CACHE_ERROR = 3004;
	/**
	 * 激励视频读取失败
	 */
	public static final int VIDEO_OPEN_ERROR = 3005;
	/**
	 * 视频播放内部错误
	 */
	public static final int VIDEO_INTERNAL_ERROR = 5001;
	/**
	 * 视频播放失败
	 */
	public static final int VIDEO_PLAY_ERROR = 5002;
	/**
	 * 信息流视频错误
	 */
	public static final int AD_NATIVE_VIDEO_ERROR = 4000;
	/**
	 * Playback failure for native video, paired with the general native video error 4000.
	 */
	public static final int AD_NATIVE_VIDEO_PLAY_ERROR = 4001;
	/**
	 * 插屏加载错误
	 */
	public static final int INTER_LOAD_ERROR = 6001;
}
