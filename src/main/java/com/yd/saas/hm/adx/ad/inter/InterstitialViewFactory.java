package com.yd.saas.hm.adx.ad.inter;

import android.content.Context;

import com.yd.saas.hm.adx.enums.AdTemplateEnum;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.StringUtils;

public class InterstitialViewFactory {
    public static BaseInterstitialView getInterstitialView(Context mContext, AdSlot mAdSlot, AxNativeModel mAxNativeAd) {
        // Only the half-screen template gets the half view. Every other template, a null model or
        // an empty template_id gets the full-screen view.
        if (mAxNativeAd != null && StringUtils.equals(mAxNativeAd.template_id, AdTemplateEnum.INTER_HALF_SCREEN.getValue())) {
            return new InterstitialHalfScreenView(mContext, mAdSlot, mAxNativeAd);
        }
        return new InterstitialFullScreenView(mContext, mAdSlot, mAxNativeAd);
    }
}
