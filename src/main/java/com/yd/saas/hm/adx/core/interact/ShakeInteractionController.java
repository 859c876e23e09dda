/*
 * Attaches a shake callback and a MotionDelegateAdapter to a ShakeHandView, and filters the shakes
 * it reports before passing them on. A shake counts only once the exposure time is known and at
 * least effectiveDelayMs has passed since it. It also needs clickDebounceMs to have passed since
 * the last accepted shake, with all times taken from SystemClock.elapsedRealtime. bind resets
 * state through release, the exposure time comes from markExposed or an ExposureProvider, and
 * release or closeAndRelease drops the references.
 */
package com.yd.saas.hm.adx.core.interact;

import android.os.SystemClock;

import com.yd.saas.hm.adx.core.manage.MotionDelegateAdapter;
import com.yd.saas.hm.adx.view.ShakeHandView;

/**
 * 摇一摇交互控制器。
 *
 * 本层负责：
 *   - View 生命周期绑定（bind / release）
 *   - MotionDelegate 注入（MotionDelegateAdapter）
 *   - 摇一摇触发与总闸判定（曝光后 effectiveDelayMs 内视为无效）
 *   - 摇一摇去重（clickDebounceMs 内重复摇只触发一次）
 */
public class ShakeInteractionController {

    public interface Callback {
        /** 摇一摇有效触发时回调 */
        void onShake(int shakeX, int shakeY, int shakeZ);
    }

    /** 判定摇一摇是否有效时需要的曝光时刻，由宿主实现 */
    public interface ExposureProvider {
        /** 返回曝光时刻（SystemClock.elapsedRealtime 基准）；<= 0 视为未曝光 */
        long getExposedAtMs();
    }

    /** 摇一摇控制器配置 */
    public static class Config {
        /** 总闸延迟毫秒；曝光后该时长内摇一摇不触发 */
        private final long effectiveDelayMs;
        /** 去重毫秒：上次触发后该时长内不重复触发 */
        private final long clickDebounceMs;

        public Config(long effectiveDelayMs, long clickDebounceMs) {
            this.effectiveDelayMs = effectiveDelayMs;
            this.clickDebounceMs = clickDebounceMs;
        }
    }

    private ShakeHandView shakeView;
    private MotionDelegateAdapter motionDelegate;
    private Callback callback;
    private ExposureProvider exposureProvider;
    private long exposedAtMs;
    /**
     * These values also apply when bind receives a null Config. release does not reset them.
     */
    private long effectiveDelayMs = 1000L;
    private long clickDebounceMs = 3000L;
    /**
     * Set to 0 by release, so the first shake after bind passes the debounce check whenever
     * elapsedRealtime is at least clickDebounceMs.
     */
    private long lastShakeClickTimeMs;

    /**
     * 绑定 ShakeHandView 与回调；重新绑定时先释放之前的绑定。
     */
    public void bind(ShakeHandView view, Config config, ExposureProvider provider, Callback callback) {
        // release clears the exposure time and the debounce timestamp. Unless the new provider
        // supplies the exposure time, shakes are ignored until markExposed is called again.
        release();
        if (view == null) {
            return;
        }
        this.shakeView = view;
        this.callback = callback;
        this.exposureProvider = provider;
        this.effectiveDelayMs = config == null ? 1000L : config.effectiveDelayMs;
        this.clickDebounceMs = config == null ? 3000L : config.clickDebounceMs;
        this.motionDelegate = new MotionDelegateAdapter(view.getContext());
        this.shakeView.setMotionDelegate(motionDelegate);
        this.shakeView.setShakeCallback((x, y, z) -> {
            final long nowMs = SystemClock.elapsedRealtime();
            if (!isEffective(nowMs)) {
                return;
            }
            // Example with delay 1000 and debounce 3000, exposed at 5000: a shake at 5800 is
            // dropped (800 < 1000) and one at 6200 is delivered. One at 8000 is dropped (1800 <
            // 3000), and one at 9300 is delivered.
            if (nowMs - lastShakeClickTimeMs < clickDebounceMs) {
                return;
            }
            lastShakeClickTimeMs = nowMs;
            if (this.callback != null) {
                this.callback.onShake(x, y, z);
            }
        });
    }

    /** 由宿主在曝光后调用，刷新总闸时间基准 */
    public void markExposed() {
        this.exposedAtMs = SystemClock.elapsedRealtime();
    }

    /** 曝光后是否已超过 effectiveDelayMs */
    public boolean isEffective() {
        return isEffective(SystemClock.elapsedRealtime());
    }

    /** 按曝光时刻 + effectiveDelayMs 判定 nowMs 当前是否有效 */
    private boolean isEffective(long nowMs) {
        // When a provider is set, its value replaces the one stored by markExposed completely.
        final long base = exposureProvider == null ? exposedAtMs : exposureProvider.getExposedAtMs();
        // A base of 0 or less means not yet exposed, so such shakes are never delivered.
        if (base <= 0) {
            return false;
        }
        return nowMs - base >= effectiveDelayMs;
    }

    /** 刷新 View 侧摇一摇参数 */
    public void configureShake(int shakeTouch, float shakeValue, float angle, long shakeTime, int shakeAxis) {
        // Does nothing before bind or after release, because motionDelegate is null at those
        // times.
        if (motionDelegate != null) {
            motionDelegate.applyShakeConfig(shakeTouch, shakeValue, angle, shakeTime, shakeAxis);
        }
    }

    public void configureShakeAxis(int shakeAxis) {
        // Does nothing before bind or after release, because motionDelegate is null at those
        // times.
        if (motionDelegate != null) {
            motionDelegate.applyShakeAxis(shakeAxis);
        }
    }

    /** 释放所有引用，避免内存泄漏 */
    public void release() {
        shakeView = null;
        motionDelegate = null;
        callback = null;
        exposureProvider = null;
        exposedAtMs = 0L;
        lastShakeClickTimeMs = 0L;
    }

    /**
     * 关闭并释放：停动画 + 置 GONE + release。
     */
    public void closeAndRelease() {
        try {
            if (shakeView != null) {
                shakeView.stopShake();
                shakeView.setVisibility(android.view.View.GONE);
            }
        } catch (Exception e) {
            // 关闭失败不影响释放
        } finally {
            release();
        }
    }
}
