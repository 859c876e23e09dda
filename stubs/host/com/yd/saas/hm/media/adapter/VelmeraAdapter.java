// Stand-in for the mediation host: the network adapter it creates by class name; it initializes
// the network and creates one adapter per ad format.
package com.yd.saas.hm.media.adapter;

import android.app.Activity;

import com.yd.saas.hm.impl.params.VelmeraSignalCollectParamsImpl;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.adapter.listener.VelmeraSignalCollectListener;
import com.yd.saas.hm.media.adapter.params.VelmeraInitAdapterParams;

public abstract class VelmeraAdapter extends VelmeraAdapterBase {

    public VelmeraAdapter(Logger logger) {
        super(logger);
    }

    public abstract String getSdkVersion();

    public abstract String getAdapterVersion();

    public abstract void initialize(VelmeraInitAdapterParams params, Activity activity, OnCompletionListener listener);

    public abstract void collectSignal(VelmeraSignalCollectParamsImpl params, Activity activity, VelmeraSignalCollectListener listener);

    public abstract VelmeraAppOpenAdapter createAppOpenAdapter();

    public abstract VelmeraBannerAdAdapter createBannerAdapter();

    public abstract VelmeraNativeAdAdapter createNativeAdapter();

    public abstract VelmeraRewardedAdapter createRewardedAdapter();

    public abstract VelmeraInterstitialAdapter createVelmeraInterstitialAdapter();

    /**
     * Asks for the token of a server-to-server bid; an adapter that has one hands it to the callback.
     */
    public void getS2SBidToken(String unitId, VelmeraS2STokenCallback callback) {
        log("getS2SBidToken unitId=" + unitId);
    }

    public enum InitializationStatus {
        INITIALIZED_SUCCESS,
        INITIALIZED_FAILURE
    }

    public interface OnCompletionListener {
        void onCompletion(InitializationStatus status, String errorMessage);
    }
}
