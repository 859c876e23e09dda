// Stand-in for the mediation host: how a native adapter reports a load to the host.
package com.yd.saas.hm.media.adapter.listener;

import android.os.Bundle;

import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.nativeAd.VelmeraNativeMaterial;

public interface VelmeraNativeAdAdapterListener {

    void onNativeAdLoaded(VelmeraNativeMaterial material, Bundle extraInfo);

    void onNativeAdLoadFailed(VelmeraNativeMaterial material, VelmeraAdapterError error);
}
