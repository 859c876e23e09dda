/*
 * Callback for a self-rendered native ad request: it receives the loaded ad or an error code and
 * message.
 */
package com.yd.saas.hm.adx.ad.nativead.interfaces;

import com.yd.saas.hm.adx.ad.nativead.AxNativeAd;

/**
 * 原生广告请求回调接口
 * 自渲染
 */
public interface AXNativeAdLoadCallback {

    void onAdLoad(AxNativeAd nativeAd);

    void onError(int code, String msg);
}
