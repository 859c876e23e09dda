/*
 * Receives the outcome of an interstitial load: either success, or an error code and message.
 */
package com.yd.saas.hm.adx.ad.inter.interfaces;

public interface AXInterAdLoadCallback {

    void onInterAdLoad();

    void onError(int code, String msg);
}
