/*
 * Declares the display-strategy contract the reward video screen drives: setup and teardown,
 * playback control, countdown text, the exit dialog and completion page, click and touch hooks,
 * forwarded activity lifecycle calls and a per-second listener. DownloadModeHelper uses
 * bindTouchListener when its callback implements this interface.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.strategy;

import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.hm.adx.ad.rewardvideo.interfaces.RewardVideoSecondListener;

/**
 * 激励视频奖励展示策略接口
 * 根据不同的奖励触发时机，采用不同的奖励展示方式
 */
public interface RewardDisplayStrategy {
    /**
     * 初始化
     */
    void init();
    /**
     * 激励视频容器销毁时调用
     */
    void onDestroy();

    /**
     * 获取临时视图存放容器
     * @return ViewGroup
     */
    ViewGroup getTempViewStub();
    /**
     * 视频播放结束关闭播放器
     * @param isTurnOffPlay 是否关闭播放器
     */
    void turnOffPlay(boolean isTurnOffPlay);

    /**
     * 广告点击
     */
    void adClick(boolean isDownLoadModelClick);


    /**
     * 播放暂停
     */
    void pauseRewardVideo();
    /**
     * 播放恢复
     */
    void resumeRewardVideo();

    /**
     * 弹窗退出提示
     */
    void showExitDialog();
    /**
     * This variant takes a flag saying whether playback resumes if the user chooses to continue.
     */
    void showExitDialog(boolean resumeOnContinue);
    /**
     * 播放视频
     */
    void playVideo();
    /**
     * 刷新倒计时文字
     */
    void updateTimingText(int closeSecond);
    /**
     * 展示完成页
     */
    void showCompletePage();

    /**
     * activity 生命周期回调
     */
    void onActivityResume();
    void onActivityPause();
    void onActivityStop();


    void addRewardVideoSecondListener(RewardVideoSecondListener rewardVideoSecondListener);

    /**
     * 绑定触屏监听
     */
    void bindTouchListener(View touchView);
}
