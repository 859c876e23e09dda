/*
 * Chooses the splash view from the ad's template id. Only the half-screen template gives
 * SplashHalfScreenView; every other id gives SplashFullScreenView.
 */
package com.yd.saas.hm.adx.ad.splash;

import android.content.Context;

import com.yd.saas.hm.adx.enums.AdTemplateEnum;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.StringUtils;

public class SplashViewFactory {
    public static BaseSplashView getSplashView(Context mContext, AdSlot mAdSlot, AxNativeModel mAxNativeAd) {
        String templateType = getTemplateType(mAxNativeAd);
        if (StringUtils.equals(templateType, AdTemplateEnum.SPLASH_FULL_SCREEN_HALF.getValue())) {
            return new SplashHalfScreenView(mContext, mAdSlot, mAxNativeAd);
        }
        //真全面屏
        return new SplashFullScreenView(mContext, mAdSlot, mAxNativeAd);
    }

    /**
     * A null model or an empty template_id falls back to the full-screen image template value,
     * which leads to SplashFullScreenView.
     */
    private static String getTemplateType(AxNativeModel data) {
        if (data != null && !StringUtils.isEmpty(data.template_id)) {
            return data.template_id;
        } else {
            return AdTemplateEnum.SPLASH_FULL_SCREEN_IMAGE.getValue();
        }
    }
}
