package com.yd.saas.hm.adx.util.deeplink.strategy;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.deeplink.DeeplinkConfig;

/**
 * 厂商适配检测
 * <p>
 * 在生命周期检测之上处理部分ROM的询问弹窗：宿主失去焦点但未 onPause 超过 askDialogTime → onAskDialog；
 * 询问弹窗后宿主未离开即恢复焦点 → 用户取消（"e"）。弹窗展示期间不按超时判定失败。
 */
public class VendorDetectStrategy extends LifecycleDetectStrategy {

    private static final String TAG = "VendorDetectStrategy";

    private View decorView;
    private ViewTreeObserver.OnWindowFocusChangeListener focusListener;
    private boolean askShown;

    /**
     * Runs askDialogTime after the host window loses focus. It does nothing once the host has
     * left, so a real switch to the target app is not reported as an ask dialog.
     */
    private final Runnable askRunnable = () -> {
        if (callback != null && !left) {
            askShown = true;
            LogUtils.d(TAG, "ask dialog shown");
            callback.onAskDialog();
        }
    };

    @Override
    public void startDetection(Activity activity, String deepUrl, DeeplinkConfig config, DetectCallback callback) {
        super.startDetection(activity, deepUrl, config, callback);
        decorView = activity.getWindow().getDecorView();
        // Losing focus starts the ask-dialog timer, and regaining focus cancels it. If focus
        // returns after the dialog was shown and the host never left, detection ends as "e".
        focusListener = hasFocus -> {
            if (!hasFocus) {
                handler.postDelayed(askRunnable, this.config.getAskDialogTime());
            } else {
                handler.removeCallbacks(askRunnable);
                if (askShown && !left) finishFailure("e");
            }
        };
        decorView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
    }

    @Override
    protected boolean isHostInFront() {
        // Once the ask dialog has been shown, the host counts as not in front until stopDetection
        // resets askShown.
        return super.isHostInFront() && !askShown;
    }

    @Override
    public void stopDetection() {
        // Removing the listener and resetting askShown lets this instance be started again without
        // stale dialog state.
        super.stopDetection();
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        decorView = null;
        focusListener = null;
        askShown = false;
    }

    @Override
    public int getType() {
        return TYPE_VENDOR;
    }
}
