/*
 * Counts a reward that is earned by staying away from the app after an ad click: rewardN seconds
 * are counted only while the user is away. onClickJump marks the click. onActivityStop then
 * records the time of leaving and starts a HybridAlarmManager reporting task the first time, or
 * resumes it on later leaves. onActivityResume clears the mark and calls pause, which takes the
 * whole seconds spent away off the remaining time and either ticks the new value or, at zero,
 * grants the reward once. Granting reports each rewardSuccess URL with the encoded extra info and
 * then calls onCompleted through Callback.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.controller;

import com.yd.saas.hm.adx.ad.rewardvideo.schedule.HybridAlarmManager;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.HybridAlarmTask;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.common.serialize.gson.Gson;

import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class RewardJumpController {
    /**
     * 是否已经奖励过
     */
    private boolean rewardGiven = false;
    /**
     * 是否是点击跳转的方式
     */
    private boolean clickJump = false;
    private AxNativeModel adModel;
    private String taskId;
    private Map<String, Object> localExtraInfo;
    private Callback callback;

    /**
     * Stays true until the first click-triggered stop starts the task; later qualifying stops
     * resume it instead.
     */
    private boolean isStart = true;

    /**
     * Starts at rewardN, or 0 without reward info. With 0, the first return after leaving grants
     * the reward, since 0 minus any stay is not above 0.
     */
    private int remainingSeconds = 0;

    /**
     * Zero means no leave is pending, and pause then returns early.
     */
    private long clickJumpTime;

    public RewardJumpController(Map<String, Object> localExtraInfo, AxNativeModel adModel, RewardJumpController.Callback callback) {
        this.localExtraInfo = localExtraInfo;
        this.adModel = adModel;
        this.callback = callback;

        if (adModel != null && adModel.rewardInfo != null) {
            remainingSeconds = adModel.rewardInfo.rewardN;
        }
    }

    /**
     * 点击跳转方式设置
     */
    public void onClickJump() {
        // Once the reward is given, new clicks no longer arm counting.
        if (rewardGiven) {
            return;
        }
        clickJump = true;
    }

    /**
     * 开始上报
     */
    private void startReport() {
        // If any reward info is missing, no task starts and taskId stays null. Later stop, pause
        // and resume then pass null to HybridAlarmManager.
        if (adModel == null) return;
        if (adModel.rewardInfo == null) return;
        if (adModel.rewardInfo.rewardTracking == null) return;
        // The task id is a random UUID with its dashes removed.
        taskId = UUID.randomUUID().toString().replaceAll("-", "");
        HybridAlarmTask hybridAlarmTask = new HybridAlarmTask(taskId,
                adModel.rewardInfo.rewardReportType,
                adModel.rewardInfo.rewardTracking,
                adModel.rewardInfo.rewardGap,
                adModel.rewardInfo.rewardN);
        HybridAlarmManager.startTask(hybridAlarmTask, callback);
    }

    /**
     * 发放奖励
     */
    private void onRewardCompleted() {
        // This guard makes the success reports and onCompleted happen once.
        if (rewardGiven) {
            return;
        }
        rewardGiven = true;
        try {
            HybridAlarmManager.stopTask(taskId);
            if (adModel != null && adModel.rewardInfo != null && adModel.rewardInfo.rewardSuccess != null) {
                // Stays empty when localExtraInfo is null or when serialization or encoding fails,
                // so the URL then ends in "extrainfo=".
                String extrainfoValue = "";
                try {
                    if (localExtraInfo != null) {
                        Gson gson = new Gson();
                        extrainfoValue = gson.toJson(localExtraInfo);
                        extrainfoValue = URLEncoder.encode(extrainfoValue, "utf-8");
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                for (String u : adModel.rewardInfo.rewardSuccess) {
                    // For a URL ending in "?a=1", the result ends in "?a=1&extrainfo=" followed by
                    // the URL-encoded JSON.
                    String reportUrl = u + "&extrainfo=" + extrainfoValue;
                    if (callback != null) {
                        callback.onReport(reportUrl);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 页面恢复，暂停计时
     */
    public void onActivityResume() {
        // Clearing the click mark means a later stop without a new click does not count as time
        // away.
        clickJump = false;
        pause();
    }

    /**
     * 页面暂停，开始或继续计时
     */
    public void onActivityStop() {
        LogUtils.i("onActivityStop start clickJump = " + clickJump);
        // Only a stop that follows a click counts as leaving.
        if (!clickJump) {
            // 不是点击方式，不处理
            return;
        }
        clickJumpTime = System.currentTimeMillis();
        if (isStart) {
            startReport();
            isStart = false;
        } else {
            resume();
        }
        LogUtils.i("onActivityStop end isStart = " + isStart + ", clickJumpTime = " + clickJumpTime);
    }

    /**
     * 停止
     */
    public void stop() {
        HybridAlarmManager.stopTask(taskId);
    }

    /**
     * 开始或继续计时
     */
    private void resume() {
        if (rewardGiven) return;
        HybridAlarmManager.resumeTask(taskId);
    }

    /**
     * 暂停计时，累计时间
     */
    public void pause() {
        LogUtils.i("onActivityResume pause start  rewardGiven = " + rewardGiven + ", clickJumpTime = " + clickJumpTime);
        if (rewardGiven) return;
        if (clickJumpTime == 0) return;
        long currentJumpTime = System.currentTimeMillis();
        // Time away is cut to whole seconds. For example, with 15 remaining, 6.9 s away gives 6,
        // leaving 9 and calling onTick(9), while 15.2 s away gives 15 and grants the reward.
        int jumpStayTime = (int) ((currentJumpTime - clickJumpTime) / 1000);
        // 剩余大于0，同步剩余
        int tempRemain = remainingSeconds - jumpStayTime;

        LogUtils.i("onActivityResume pause   tempRemain = " + tempRemain + ", jumpStayTime = " + jumpStayTime);

        if (tempRemain > 0) {
            remainingSeconds = tempRemain;
            if (callback != null) {
                callback.onTick(remainingSeconds);
            }
        } else {
            // 当前组件已完成奖励触发
            remainingSeconds = 0;
            onRewardCompleted();
        }
        // Reset so that a resume without a new leave changes nothing.
        clickJumpTime = 0;
        HybridAlarmManager.pauseTask(taskId);
    }

    /**
     * 清理
     */
    public void clean() {
        // 清理
        localExtraInfo = null;
        // After cleaning, a later grant still sets rewardGiven but reports nothing, because
        // adModel and callback are null.
        adModel = null;
        callback = null;
    }

    public interface Callback {
        /**
         * 倒计时
         *
         * @param second 剩余秒数
         */
        void onTick(int second);

        /**
         * 发送延迟上报
         *
         * @param url 上报地址
         */
        void onReport(String url);

        /**
         * 完成
         */
        void onCompleted();

    }
}
