// Stand-in for the mediation host: what it calls on a banner adapter (the view comes back in the
// banner material).
package com.yd.saas.hm.media.adapter;

import android.app.Activity;

import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.adapter.listener.VelmeraBannerListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;

public interface VelmeraBannerAdAdapter {

    void loadBannerAd(VelmeraPlatformParams params, Activity activity, VelmeraBannerListener listener);

    boolean isReady();

    void destroy();

    void onBidingCallback(boolean isWin, VelmeRaLossInfo lossInfo);
}
