/*
 * Callbacks a shown ad uses to report clicks and impressions (with their view and ad type), load
 * failures and closing.
 */
package com.yd.saas.hm.adx.ad.inter.interfaces;

import android.view.View;

import com.yd.saas.hm.adx.enums.ADType;

/**
 * 广告交互回调
 */
public interface AdInteractionListener {

    void onAdClicked(View view, ADType adType);

    void onAdShow(View view, ADType adType);

    void onLoadError(String message);

    void onAdClose();
}
