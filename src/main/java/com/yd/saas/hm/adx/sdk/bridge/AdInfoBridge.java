package com.yd.saas.hm.adx.sdk.bridge;

import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdInfo;

/**
 * 构建宿主的广告信息（上报日志使用）
 */
public class AdInfoBridge {

    /**
     * The arguments pass straight to the VelmeraAdInfo constructor in the same order.
     */
    public static VelmeraAdInfo create(VelmeraAdFormat format, String adUnitId, String requestId, double price,
                                       double originPrice, String positionId, String adPlatform, String currency,
                                       long adCreateTime) {
        return new VelmeraAdInfo(format, adUnitId, requestId, price, originPrice, positionId, adPlatform, currency,
                adCreateTime);
    }

    public static String getOriginPrice(VelmeraAdInfo adInfo) {
        // A null info gives "", not "null". Otherwise it gives the double's text, so 1.5 gives
        // "1.5" and 2 gives "2.0".
        return adInfo == null ? "" : String.valueOf(adInfo.getOriginPrice());
    }
}
