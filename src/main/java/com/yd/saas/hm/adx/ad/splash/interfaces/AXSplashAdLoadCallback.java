package com.yd.saas.hm.adx.ad.splash.interfaces;

/**
 * 竞价成功之后，预加载图片回调
 * 为了提升广告曝光率，开始预加载图片之后，立即回调，不等待图片下载完成。
 */
public interface AXSplashAdLoadCallback {
    /**
     * 预加载图片成功
     */
    void onAdLoad();

    /**
     * 预加载图片失败
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    void onError(int errCode, String errMsg);
}
