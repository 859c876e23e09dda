/*
 * Base for decorators that wrap another RewardDisplayStrategy. Every interface method is forwarded
 * to the wrapped base, so a subclass overrides only the calls it changes and calls super to keep
 * the wrapped behaviour. Because the base can be any strategy, decorators can be stacked on one
 * another.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.strategy;

import android.view.View;
import android.view.ViewGroup;

import com.yd.saas.hm.adx.ad.rewardvideo.RewardedVideoActivity;
import com.yd.saas.hm.adx.ad.rewardvideo.interfaces.RewardVideoSecondListener;

/**
 * 激励视频奖励展示策略装饰类
 */
public abstract class RewardStrategyDecorator implements RewardDisplayStrategy {
    /**
     * Cleared by onDestroy; apart from onDestroy, each method forwards to it without a null check.
     */
    protected RewardDisplayStrategy base;

    public RewardStrategyDecorator(RewardDisplayStrategy base, RewardedVideoActivity rewardedVideoActivity) {
        this.base = base;
    }

    /**
     * init and the lifecycle calls only delegate, so a subclass that overrides them should call
     * super or the wrapped strategy never sees them.
     */
    public void init() {
        base.init();
    }

    @Override
    public void onActivityResume() {
        base.onActivityResume();
    }

    public void onActivityPause(){
        base.onActivityPause();
    }

    public void onActivityStop(){
        base.onActivityStop();
    }

    /**
     * Destroys the wrapped strategy and drops the reference; the null check lets a repeated call
     * pass without effect.
     */
    public void onDestroy(){
        if (base != null){
            base.onDestroy();
        }
        base = null;
    }

    /**
     * 获取临时视图存放容器
     */
    public ViewGroup getTempViewStub() {
        return base.getTempViewStub();
    }

    /**
     * 视频播放结束关闭播放器
     */
    public void turnOffPlay(boolean isTurnOffPlay) {
        base.turnOffPlay(isTurnOffPlay);
    }
    /**
     * 广告点击
     */
    public void adClick(boolean isDownLoadModelClick){
        base.adClick(isDownLoadModelClick);
    }
    /**
     * 播放暂停
     */
    public void pauseRewardVideo() {
        base.pauseRewardVideo();
    }

    /**
     * 播放恢复
     */
    public void resumeRewardVideo() {
        base.resumeRewardVideo();
    }

    /**
     * 弹窗退出提示
     */
    public void showExitDialog() {
        base.showExitDialog();
    }

    @Override
    public void showExitDialog(boolean resumeOnContinue) {
        base.showExitDialog(resumeOnContinue);
    }

    /**
     * 播放视频
     */
    public void playVideo() {
        base.playVideo();
    }

    public void updateTimingText(int closeSecond) {
        base.updateTimingText(closeSecond);
    }

    @Override
    public void showCompletePage() {
        base.showCompletePage();
    }

    @Override
    public void addRewardVideoSecondListener(RewardVideoSecondListener rewardVideoSecondListener) {
        base.addRewardVideoSecondListener(rewardVideoSecondListener);
    }

    @Override
    public void bindTouchListener(View touchView) {
        base.bindTouchListener(touchView);
    }
}
