package com.yd.saas.hm.adx.ad.banner.interfaces;

/**
 * Banner Listener
 */
public interface AdBannerListener {

    /**
     * 加载失败
     * @param msg 失败原因
     */
    void onLoadError(String msg);

    /**
     * Banner Ad Load
     */
    void onBannerAdLoad();

    /**
     * On Ad Click
     */
    void onAdClicked();

    /**
     * On Ad Show
     */
    void onAdShow();

    /**
     * On Ad Close
     */
    void onAdClose();

    /**
     * On Error.
     */
    void onError(int code, String message);

}
