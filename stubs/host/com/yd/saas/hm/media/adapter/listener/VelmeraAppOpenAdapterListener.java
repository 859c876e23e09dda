// Stand-in for the mediation host: how an app-open adapter reports to the host; "ad" is the
// network's ad object and may be null.
package com.yd.saas.hm.media.adapter.listener;

import android.os.Bundle;

import com.yd.saas.hm.media.VelmeraAdapterError;

public interface VelmeraAppOpenAdapterListener {

    void onAppOpenAdLoaded(Bundle extraInfo, Object ad);

    void onAppOpenAdLoadFailed(Object ad, VelmeraAdapterError error);

    void onAppOpenAdDisplayed(Object ad);

    void onAppOpenAdDisplayFailed(Object ad, VelmeraAdapterError error);

    void onAppOpenAdClicked(Object ad);

    void onAppOpenAdHidden(Object ad);
}
