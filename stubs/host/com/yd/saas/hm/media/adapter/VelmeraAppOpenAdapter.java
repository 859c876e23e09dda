// Stand-in for the mediation host: what it calls on an app-open (splash) adapter.
package com.yd.saas.hm.media.adapter;

import android.app.Activity;

import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraAppOpenPlatformParams;

public interface VelmeraAppOpenAdapter {

    void loadAppOpenAd(VelmeraAppOpenPlatformParams params, Activity activity, VelmeraAppOpenAdapterListener listener);

    void showAppOpenAd(VelmeraAppOpenPlatformParams params, Activity activity, VelmeraAppOpenAdapterListener listener);

    boolean isReady();

    void destroy();

    void onBidingCallback(boolean isWin, VelmeRaLossInfo lossInfo);
}
