// Stand-in for the mediation host: the base of every adapter it loads.
package com.yd.saas.hm.media.adapter;

import android.content.Context;

import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.sdk.VelmeraSdkConfiguration;

public class VelmeraAdapterBase {

    protected final Logger mLogger;

    public VelmeraAdapterBase(Logger logger) {
        this.mLogger = logger;
    }

    protected void log(String message) {
        Logger.iInner(getClass().getSimpleName(), message);
    }

    /**
     * The Application the host was given.
     */
    protected Context getApplicationContext() {
        return VelmeraSdkConfiguration.getApplication();
    }

    /**
     * The host tells a bidding adapter whether its ad won the auction.
     */
    public void onBidingCallback(boolean isWin, VelmeRaLossInfo lossInfo) {
        log("onBidingCallback isWin=" + isWin);
    }
}
