package com.yd.saas.hm.adx.ad.splash.interfaces;

import android.view.View;

import com.yd.saas.hm.adx.enums.ADType;

/**
 * 接口回调，广告展示、点击监听器
 * 接口调用顺序：
 * 1.{@link AxSplashAdListener#onAdShow(View, ADType)} -> {@link AxSplashAdListener#onAdDismiss()}
 * 2.{@link AxSplashAdListener#onAdShowError(String)}
 */
public interface AxSplashAdListener {
    /**
     * 广告展示时回调
     *
     * @param view view instance
     * @param type 广告类型
     */
    void onAdShow(View view, ADType type);

    /**
     * 用户点击了跳过按钮的时候回调。
     */
    void onAdSkip();

    /**
     * 广告展示时自动消失、用户点击了跳过按钮时回调
     */
    void onAdDismiss();

    /**
     * 广告展示错误回调
     */
    void onAdShowError(String error);

    /**
     * 广告点击回调
     *
     * @param view view instance
     * @param type 点击类型
     */
    void onAdClicked(View view, int type);
}
