package com.yd.saas.hm.adx.contract;

import com.yd.saas.hm.adx.util.AXAdUtil;

/**
 * Description : viD常量
 */
public class ViewIDConstants {

	/**
	 * webview 标题布局
	 */
	public static final int ID_WEB_TITLE = AXAdUtil.generateViewId();

	/**
	 * 插屏广告原生模式content
	 */
	public static final int ID_INSTL_CONTENT = AXAdUtil.generateViewId();

	/**
	 * 开屏广告原生模式content
	 */
	public static final int ID_FULL_CONTENT = AXAdUtil.generateViewId();

	/**
	 * 信息流原生content
	 */
	public static final int ID_NATIVE_CONTENT = AXAdUtil.generateViewId();

	/**
	 * 信息流原生content - 关闭按钮
	 */
	public static final int ID_NATIVE_CLOSE = AXAdUtil.generateViewId();

	/**
	 * 横幅广告原生content
	 */
	public static final int ID_BANNER_CONTENT = AXAdUtil.generateViewId();

	/**
	 * 视频广告原生content
	 */
	public static final int ID_VIDEO_CONTENT = AXAdUtil.generateViewId();

	/**
	 * 插屏广告原生模式content - WebView
	 */
	public static final int ID_INSTL_WEB_CONTENT = AXAdUtil.generateViewId();

	/**
	 * 开屏广告原生模式content -  webView
	 */
	public static final int ID_FULL_WEB_CONTENT = AXAdUtil.generateViewId();

	/**
	 * 横幅广告原生content - webView
	 */
	public static final int ID_BANNER_WEB_CONTENT = AXAdUtil.generateViewId();

	/**
	 * 视频广告原生content - webView
	 */
	public static final int ID_VIDEO_WEB_CONTENT = AXAdUtil.generateViewId();

	/**
	 * 插屏广告 - view存放的layout
	 */
	public static final int ID_INSTL_INNER = AXAdUtil.generateViewId();

	/**
	 * banner广告 - view存放的layout
	 */
	public static final int ID_BANNER_INNER = AXAdUtil.generateViewId();

	/**
	 * 视频广告 - view存放的layout
	 */
	public static final int ID_VIDEO_INNER = AXAdUtil.generateViewId();

	/**
	 * 激励视频加载layout
	 */
	public static final int ID_LOADING_INNER = AXAdUtil.generateViewId();

	/**
	 * 插屏 - 图片控件
	 */
	public static final int ID_INSTL_IMAGE = AXAdUtil.generateViewId();

	/**
	 * 开屏 - 图片控件
	 */
	public static final int ID_FUll_IMAGE = AXAdUtil.generateViewId();

	/**
	 * banner - 图片控件
	 */
	public static final int ID_BANNER_IMAGE = AXAdUtil.generateViewId();

	/**
	 * 视频 - 视频控件
	 */
	public static final int ID_VIDEO_VIEW = AXAdUtil.generateViewId();

	/**
	 * 插屏模式关闭按钮
	 */
	public static final int ID_INSTL_CLOSE = AXAdUtil.generateViewId();

	/**
	 * 开屏模式关闭按钮
	 */
	public static final int ID_FULL_CLOSE = AXAdUtil.generateViewId();

	/**
	 * 横幅模式关闭按钮
	 */
	public static final int ID_BANNER_CLOSE = AXAdUtil.generateViewId();

	/**
	 * 视频模式关闭按钮
	 */
	public static final int ID_VIDEO_CLOSE = AXAdUtil.generateViewId();

	/**
	 * 插屏-logo
	 */
	public static final int ID_INSTL_LOGO = AXAdUtil.generateViewId();

	/**
	 * 开屏模式-logo
	 */
	public static final int ID_FULL_LOGO = AXAdUtil.generateViewId();

	/**
	 * 广告标识
	 */
	public static final int ID_BRAND_NAME = AXAdUtil.generateViewId();

	/**
	 * 横幅模式logo
	 */
	public static final int ID_BANNER_LOGO = AXAdUtil.generateViewId();

	/**
	 * 视频模式logo
	 */
	public static final int ID_VIDEO_LOGO = AXAdUtil.generateViewId();

	/**
	 * 开屏模式倒计时tv
	 */
	public static final int ID_FULL_TIMING = AXAdUtil.generateViewId();

	/**
	 * 开屏右上角布局
	 */
	public static final int ID_FULL_TOP_RIGHT = AXAdUtil.generateViewId();

	/**
	 * 视频描述
	 */
	public static final int ID_VIDEO_DESC = AXAdUtil.generateViewId();
}
