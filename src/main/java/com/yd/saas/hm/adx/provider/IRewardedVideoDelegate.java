package com.yd.saas.hm.adx.provider;

import android.app.Activity;
import android.os.Bundle;

/**
 * 激励视频页面代理：壳层 Activity 持有并转发生命周期，实际渲染由代理完成
 */
public interface IRewardedVideoDelegate {

    /**
     * Receives the shell Activity that holds this delegate and forwards the lifecycle callbacks
     * declared below.
     */
    void attach(Activity activity);

    void onCreate(Bundle savedInstanceState);

    boolean isFinishing();

    void finish();

    void runOnUiThread(Runnable action);

    void safeNotifyRewardArrived(boolean reward);

    void safeNotifyVideoError(int code);

    void notifyVideoError(int code, String message);

    void notifyAdClick(boolean isDownLoadModelClick, int interactionType, int x, int y, int z);

    void notifyAdTwistClick(int interactionType, int x, int y, int z, int tms);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * 返回键：默认不处理（页面只能通过关闭按钮退出）
     */
    default void onBackPressed() {
    }
}
