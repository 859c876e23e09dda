package com.yd.saas.hm.adx.util.deeplink.strategy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkConfig;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkDetectStrategy;
import com.yd.saas.hm.utils.ActivityUtils;

/**
 * 轮询检测
 * <p>
 * 每 pollingIntervalMs 检查一次宿主是否仍有窗口焦点（仍在前台），最多 pollingMaxCount 次：
 * 失去焦点且 cancelTime 内未恢复 → 成功；cancelTime 内恢复 → 用户取消（"e"）；次数用完仍在前台 → 超时（"t"）。
 */
public class PollingDetectStrategy implements DeeplinkDetectStrategy {

    private static final String TAG = "PollingDetectStrategy";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance lets removeCallbacks cancel the pending poll.
     */
    private final Runnable pollRunnable = this::poll;
    private Activity activity;
    private DeeplinkConfig config;
    private DetectCallback callback;
    private int count;
    private long leaveTime;

    @Override
    public void startDetection(Activity activity, String deepUrl, DeeplinkConfig config, DetectCallback callback) {
        stopDetection();
        this.activity = activity;
        this.config = config;
        this.callback = callback;
        // The first check runs one interval after start, not immediately.
        handler.postDelayed(pollRunnable, config.getPollingIntervalMs());
    }

    private void poll() {
        DetectCallback cb = callback;
        if (cb == null) return;
        // A dead activity counts as not in front, i.e. as having left.
        boolean inFront = ActivityUtils.isActivityAlive(activity) && activity.hasWindowFocus();
        long now = SystemClock.uptimeMillis();
        // A leaveTime of 0 means not left yet. uptimeMillis is always positive, so 0 cannot be a
        // real leave time.
        if (!inFront && leaveTime == 0) {
            leaveTime = now;
        }
        if (leaveTime > 0) {
            if (inFront) {
                stopDetection();
                LogUtils.d(TAG, "host back in front, cancelled");
                cb.onFailure("e");
                return;
            }
            long stayTime = now - leaveTime;
            // Success is found only on a poll, so stayTime rounds up to the interval. With
            // interval 200 and cancelTime 500, success comes 600 ms after the leave is seen.
            if (stayTime >= config.getCancelTime()) {
                stopDetection();
                LogUtils.d(TAG, "host left, success");
                cb.onSuccess(stayTime);
                return;
            }
        } else if (++count >= config.getPollingMaxCount()) {
            stopDetection();
            LogUtils.d(TAG, "host still in front after " + count + " polls");
            cb.onFailure("t");
            return;
        }
        handler.postDelayed(pollRunnable, config.getPollingIntervalMs());
    }

    @Override
    public void stopDetection() {
        // Clearing the activity releases the reference once detection ends.
        handler.removeCallbacks(pollRunnable);
        activity = null;
        callback = null;
        count = 0;
        leaveTime = 0;
    }

    @Override
    public int getType() {
        return TYPE_POLLING;
    }
}
