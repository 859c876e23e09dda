/*
 * Reward video playback events: show, click, close, completion, reward arrival, errors.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.interfaces;

public interface RewardedVideoAdListener {

    void onAdShow();

    void onAdClicked();

    void onAdClose();

    void onVideoCompleted();

    void onRewardArrived(boolean rewardVerify);

    void onVideoError(int code, String errorMsg);
}
