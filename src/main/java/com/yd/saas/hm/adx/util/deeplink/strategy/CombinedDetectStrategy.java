package com.yd.saas.hm.adx.util.deeplink.strategy;

import android.app.Activity;

import com.yd.saas.hm.adx.util.deeplink.DeeplinkConfig;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkDetectStrategy;

/**
 * 轮询 + 生命周期组合检测
 * <p>
 * 两种检测同时进行：任一检测到离开即成功；两者都失败才失败（取后到的错误码）。
 */
public class CombinedDetectStrategy implements DeeplinkDetectStrategy {

    private final PollingDetectStrategy polling = new PollingDetectStrategy();
    private final LifecycleDetectStrategy lifecycle = new LifecycleDetectStrategy();
    private DetectCallback callback;
    private int failures;

    @Override
    public void startDetection(Activity activity, String deepUrl, DeeplinkConfig config, DetectCallback callback) {
        // Stopping first resets the failure count and drops any earlier callback, so a previous
        // run cannot report into this one.
        stopDetection();
        this.callback = callback;
        DetectCallback inner = new DetectCallback() {
            @Override
            public void onSuccess(long stayTime) {
                // Read before stopDetection, which clears the field.
                DetectCallback cb = CombinedDetectStrategy.this.callback;
                // Stopping both makes late results from the other strategy find a null callback
                // and be ignored.
                stopDetection();
                if (cb != null) cb.onSuccess(stayTime);
            }

            @Override
            public void onFailure(String errorCode) {
                DetectCallback cb = CombinedDetectStrategy.this.callback;
                // The first failure is only counted. The second is reported with its own code, so
                // the code comes from whichever strategy failed last.
                if (cb == null || ++failures < 2) return;
                stopDetection();
                cb.onFailure(errorCode);
            }

            @Override
            public void onAskDialog() {
                if (CombinedDetectStrategy.this.callback != null) CombinedDetectStrategy.this.callback.onAskDialog();
            }
        };
        polling.startDetection(activity, deepUrl, config, inner);
        lifecycle.startDetection(activity, deepUrl, config, inner);
    }

    @Override
    public void stopDetection() {
        callback = null;
        failures = 0;
        polling.stopDetection();
        lifecycle.stopDetection();
    }

    @Override
    public int getType() {
        return TYPE_COMBINED;
    }
}
