/*
 * Callback for a reward video ad's load outcome: loaded, error, cached.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.interfaces;

public interface AXRewardVideoAdLoadCallback {
    void onRewardVideoAdLoad();

    void onError(int code, String message);

    void onRewardVideoCached();
}
