// Stand-in for the mediation host: how a banner adapter reports to the host.
package com.yd.saas.hm.media.adapter.listener;

import android.os.Bundle;

import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.bannerAd.VelmeraBannerMaterial;

public interface VelmeraBannerListener {

    void onAdViewLoaded(VelmeraBannerMaterial material, Bundle extraInfo);

    void onAdViewLoadFailed(VelmeraBannerMaterial material, VelmeraAdapterError error);

    void onAdViewClicked(VelmeraBannerMaterial material);

    void onAdViewShow(VelmeraBannerMaterial material);

    void onAdViewCollapsed(VelmeraBannerMaterial material);
}
