// Stand-in for the mediation host: what it calls on a rewarded-video adapter.
package com.yd.saas.hm.media.adapter;

import android.app.Activity;

import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;

public interface VelmeraRewardedAdapter {

    void loadRewardedAd(VelmeraPlatformParams params, Activity activity, VelmeraRewardedAdapterListener listener);

    void showRewardedAd(VelmeraPlatformParams params, Activity activity, VelmeraRewardedAdapterListener listener);

    boolean isReady();

    void destroy();

    void onBidingCallback(boolean isWin, VelmeRaLossInfo lossInfo);
}
