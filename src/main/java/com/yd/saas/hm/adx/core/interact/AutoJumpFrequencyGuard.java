/*
 * Decides, per ad unit, whether an auto-jump must be held back because the previous one on this
 * device was shown too recently, and records each showing. recordShown writes the current
 * wall-clock time under a key built from adUnitId. isLocalBlocked compares that stored time with
 * the configured minimum interval and caches the result on the model. Because of the cache, a
 * later recordShown does not change the answer for a model that was already checked.
 */
package com.yd.saas.hm.adx.core.interact;

import com.yd.saas.hm.adx.core.AxConfigManager;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.PreferencesUtils;

/**
 * 广告自动跳转的本设备频次拦截器。
 *
 * 距同一广告位上一次自动跳转展示未超过配置的最小间隔时判为拦截。
 *  - 判定结果缓存在 {@link AxNativeModel#autoJumpLocalBlocked}，首次读取时求值一次。
 *  - {@link #recordShown(AxNativeModel)} 把展示时间戳记到 SP。
 *  - SP key 按 adUnitId 隔离（不同广告位独立限频）。
 *  - 设备时钟被回拨（当前时间早于记录时间）时判为拦截。
 */
public final class AutoJumpFrequencyGuard {

    private static final String TAG = "AutoJumpFreqGuard";

    /** SP 存储 key 前缀；实际 key 为 `spLastAutoJumpShowTime_<adUnitId>` */
    private static final String SP_KEY_PREFIX = "spLastAutoJumpShowTime_";

    /** 扩展字段 key：是否被本设备频次限制拦截 */
    public static final String EXTRA_KEY_AUTO_JUMP_BLOCKED = "autoJumpLocalBlocked";

    /** 扩展字段 key：拦截原因 */
    public static final String EXTRA_KEY_AUTO_JUMP_BLOCK_REASON = "autoJumpBlockReason";

    /** 因频次限制被拦截的原因码 */
    public static final String REASON_FREQUENCY_CAPPED = "auto_jump_frequency_capped";

    private AutoJumpFrequencyGuard() {
    }

    /**
     * 判定当前 model 是否被本设备频次限制拦截。
     *
     * 首次调用求值并缓存到 {@link AxNativeModel#autoJumpLocalBlocked}，之后直接读缓存。
     *
     * @param model 广告实体；为空或 autoJumpMs 非正时直接放行
     * @return true 已被本设备频次限制拦截；false 放行
     */
    public static boolean isLocalBlocked(AxNativeModel model) {
        // These early returns are not cached, so a model whose autoJumpMs later becomes positive
        // is evaluated at that point.
        if (model == null || model.autoJumpMs <= 0) {
            return false;
        }
        // 懒求值：已有缓存直接返回
        if (model.autoJumpLocalBlocked != null) {
            return model.autoJumpLocalBlocked;
        }
        boolean blocked = computeBlocked(model);
        model.autoJumpLocalBlocked = blocked;
        return blocked;
    }

    /**
     * 内部求值：读 SP 最后展示时间戳并计算时间差；读取配置或 SP 出现异常时返回未限频。
     */
    private static boolean computeBlocked(AxNativeModel model) {
        try {
            long minIntervalMs = AxConfigManager.getInstance().getConfigureFile().getAutoJumpMinIntervalMs();
            // A non-positive configured interval turns the limit off. So does a stored time of 0
            // or less, which is also the default for a unit never recorded.
            if (minIntervalMs <= 0) {
                return false;
            }
            long lastShowTime = PreferencesUtils.getLong(spKeyFor(model), 0L);
            if (lastShowTime <= 0L) {
                return false;
            }
            long now = System.currentTimeMillis();
            long diff = now - lastShowTime;
            if (diff < 0) {
                // 时钟回拨：保守判为拦截
                return true;
            }
            // Example: with an interval of 60000 and the last show at 100000, now 130000 gives
            // diff 30000 < 60000, so the jump is blocked. At now 160000 the diff equals the
            // interval, so it is allowed.
            return diff < minIntervalMs;
        } catch (Throwable e) {
            LogUtils.e(e);
            // Errors fall back to allowing the jump rather than blocking it.
            return false;
        }
    }

    /**
     * 自动跳转展示后把当前时间戳记到 SP。
     *
     * @param model 自动跳转展示的那条 model
     */
    public static void recordShown(AxNativeModel model) {
        try {
            PreferencesUtils.putLong(spKeyFor(model), System.currentTimeMillis());
        } catch (Throwable e) {
            LogUtils.e(TAG + " recordShown error: " + e.getMessage());
        }
    }

    private static String spKeyFor(AxNativeModel model) {
        return SP_KEY_PREFIX + (model != null ? model.adUnitId : "");
    }
}
