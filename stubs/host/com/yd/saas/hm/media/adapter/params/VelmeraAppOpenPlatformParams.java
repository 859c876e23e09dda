// Stand-in for the mediation host: the parameters of an app-open (splash) load or show.
package com.yd.saas.hm.media.adapter.params;

import android.view.ViewGroup;

public interface VelmeraAppOpenPlatformParams extends VelmeraPlatformParams {

    int getTimeOut();

    /** the container the splash is shown in */
    ViewGroup getAppOpenViewGroup();
}
