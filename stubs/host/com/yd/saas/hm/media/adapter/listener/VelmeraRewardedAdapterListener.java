// Stand-in for the mediation host: how a rewarded-video adapter reports to the host; "ad" is the
// network's ad object and may be null.
package com.yd.saas.hm.media.adapter.listener;

import android.os.Bundle;

import com.yd.saas.hm.media.VelmeraAdapterError;

public interface VelmeraRewardedAdapterListener {

    void onRewardedAdLoaded(Bundle extraInfo, Object ad);

    void onRewardedAdLoadFailed(Object ad, VelmeraAdapterError error);

    void onRewardedAdDisplayed(Object ad);

    void onRewardedAdDisplayFailed(Object ad, VelmeraAdapterError error);

    void onRewardedAdClicked(Object ad);

    void onRewardedAdHidden(Object ad);

    void onUserRewarded(Object ad);
}
