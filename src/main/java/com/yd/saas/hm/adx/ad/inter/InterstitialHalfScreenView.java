package com.yd.saas.hm.adx.ad.inter;

import android.content.Context;
import android.view.View;

import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.ResUtils;

/**
 * 半屏插屏广告视图（模板 2021）：居中卡片，关闭按钮在卡片下方；逻辑与全屏一致。
 */
public class InterstitialHalfScreenView extends InterstitialFullScreenView {

    public InterstitialHalfScreenView(Context context, AdSlot adSlot, AxNativeModel axNativeAd) {
        super(context, adSlot, axNativeAd);
    }

    @Override
    protected View initContentView() {
        return ResUtils.inflate(mContext, "lm_view_inter_half_screen", null);
    }
}
