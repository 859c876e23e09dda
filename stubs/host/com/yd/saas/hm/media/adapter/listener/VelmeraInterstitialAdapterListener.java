// Stand-in for the mediation host: how an interstitial adapter reports to the host; "ad" is the
// network's ad object and may be null.
package com.yd.saas.hm.media.adapter.listener;

import android.os.Bundle;

import com.yd.saas.hm.media.VelmeraAdapterError;

public interface VelmeraInterstitialAdapterListener {

    void onInterstitialAdLoaded(Bundle extraInfo, Object ad);

    void onInterstitialAdLoadFailed(Object ad, VelmeraAdapterError error);

    void onInterstitialAdDisplayed(Object ad);

    void onInterstitialAdDisplayFailed(Object ad, VelmeraAdapterError error);

    void onInterstitialAdClicked(Object ad);

    void onInterstitialAdHidden(Object ad);
}
