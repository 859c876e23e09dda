package com.yd.saas.hm.adx.util.deeplink.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkConfig;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkDetectStrategy;
import com.yd.saas.hm.utils.ActivityUtils;
import com.yd.saas.hm.utils.Utils;

/**
 * 生命周期监听检测
 * <p>
 * 宿主页面 onPause 后 cancelTime 内未回到前台 → 成功；cancelTime 内回到前台 → 用户取消（"e"）；
 * lifecycleTimeoutMs 内宿主一直在前台 → 超时（"t"）。
 * 检测在跳转前开始，结果只在宿主离开或超时后给出，不会同步判定。
 */
public class LifecycleDetectStrategy implements DeeplinkDetectStrategy {

    private static final String TAG = "LifecycleDetectStrategy";

    /**
     * Main-looper handler, so the timers run on the same thread as the lifecycle callbacks.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected DeeplinkConfig config;
    protected DetectCallback callback;
    private Activity activity;
    private Utils.ActivityLifecycleCallbacks lifecycleCallbacks;
    /** 宿主是否已离开前台 */
    protected boolean left;
    private long leaveTime;

    @Override
    public void startDetection(Activity activity, String deepUrl, DeeplinkConfig config, DetectCallback callback) {
        stopDetection();
        this.activity = activity;
        this.config = config;
        this.callback = callback;
        lifecycleCallbacks = new Utils.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity a) {
                onHostLeave();
            }

            @Override
            public void onActivityResumed(Activity a) {
                onHostBack();
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Destruction of the host ends detection with no callback at all.
                stopDetection();
            }
        };
        ActivityUtils.addActivityLifecycleCallbacks(activity, lifecycleCallbacks);
        // 超时后宿主仍在前台 → 跳转失败
        handler.postDelayed(() -> {
            if (isHostInFront()) finishFailure("t");
        }, config.getLifecycleTimeoutMs());
    }

    /**
     * Protected so subclasses can change what counts as being in front.
     */
    protected boolean isHostInFront() {
        return !left;
    }

    private void onHostLeave() {
        // Only the first leave starts the success timer; later pauses are ignored.
        if (callback == null || left) return;
        left = true;
        leaveTime = SystemClock.uptimeMillis();
        // cancelTime 内未回到前台，视为已拉起目标应用
        handler.postDelayed(() -> finishSuccess(SystemClock.uptimeMillis() - leaveTime), config.getCancelTime());
    }

    private void onHostBack() {
        // 离开后很快回到宿主：弹窗被取消
        if (callback != null && left) finishFailure("e");
    }

    protected void finishSuccess(long stayTime) {
        // Copied first because stopDetection clears callback.
        DetectCallback cb = callback;
        stopDetection();
        if (cb != null) {
            LogUtils.d(TAG, "detect success, stayTime=" + stayTime);
            cb.onSuccess(stayTime);
        }
    }

    protected void finishFailure(String errorCode) {
        DetectCallback cb = callback;
        stopDetection();
        if (cb != null) {
            LogUtils.d(TAG, "detect failure: " + errorCode);
            cb.onFailure(errorCode);
        }
    }

    @Override
    public void stopDetection() {
        // This removes every pending task on this handler, including the timeout, the success
        // timer and anything a subclass posted.
        handler.removeCallbacksAndMessages(null);
        if (activity != null && lifecycleCallbacks != null) {
            ActivityUtils.removeActivityLifecycleCallbacks(activity, lifecycleCallbacks);
        }
        activity = null;
        lifecycleCallbacks = null;
        callback = null;
        // leaveTime is not reset; the next leave overwrites it.
        left = false;
    }

    @Override
    public int getType() {
        return TYPE_LIFECYCLE;
    }
}
