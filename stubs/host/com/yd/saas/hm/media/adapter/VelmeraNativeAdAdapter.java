// Stand-in for the mediation host: what it calls on a native adapter (the ad comes back as a
// native material that the host renders).
package com.yd.saas.hm.media.adapter;

import android.app.Activity;

import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;

public interface VelmeraNativeAdAdapter {

    void loadNativeAd(VelmeraPlatformParams params, Activity activity, VelmeraNativeAdAdapterListener listener);

    boolean isReady();

    void destroy();

    void onBidingCallback(boolean isWin, VelmeRaLossInfo lossInfo);
}
