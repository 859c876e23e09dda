// Stand-in for the mediation host: the parameters it hands to an adapter for one ad load or show.
package com.yd.saas.hm.media.adapter.params;

import android.os.Bundle;

import com.yd.saas.hm.media.VelmeraAdInfo;

import java.util.Map;

public interface VelmeraPlatformParams {

    String adUnitId();

    boolean isBiddingAd();

    /** keys of VelmeraConfig.KEY, plus "request_url" */
    Bundle getCustomExtraParameters();

    Map<String, Object> getLocalExtraParameters();

    VelmeraAdInfo getAdInfo();
}
