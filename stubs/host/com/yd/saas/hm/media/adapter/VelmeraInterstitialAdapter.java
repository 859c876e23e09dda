// Stand-in for the mediation host: what it calls on an interstitial adapter.
package com.yd.saas.hm.media.adapter;

import android.app.Activity;

import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.adapter.listener.VelmeraInterstitialAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;

public interface VelmeraInterstitialAdapter {

    void loadInterstitialAd(VelmeraPlatformParams params, Activity activity, VelmeraInterstitialAdapterListener listener);

    void showInterstitialAd(VelmeraPlatformParams params, Activity activity, VelmeraInterstitialAdapterListener listener);

    boolean isReady();

    void destroy();

    void onBidingCallback(boolean isWin, VelmeRaLossInfo lossInfo);
}
