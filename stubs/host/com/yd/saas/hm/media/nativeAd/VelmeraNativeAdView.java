// Stand-in for the mediation host: the view the host renders a native ad in.
package com.yd.saas.hm.media.nativeAd;

import android.content.Context;
import android.widget.FrameLayout;

public class VelmeraNativeAdView extends FrameLayout {

    public VelmeraNativeAdView(Context context) {
        super(context);
    }
}
