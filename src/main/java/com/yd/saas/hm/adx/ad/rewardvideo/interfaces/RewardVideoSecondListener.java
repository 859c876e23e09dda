/*
 * Single-method listener that is handed an int second on each call.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.interfaces;

public interface RewardVideoSecondListener {//回调视频当前播放秒
    void onRewardVideoSecond(int second);
}
