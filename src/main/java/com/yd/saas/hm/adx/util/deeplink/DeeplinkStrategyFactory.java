/*
 * Turns DeeplinkConfig values into the concrete detect and launch strategies for each deep-link
 * run. Unknown detect types fall back to lifecycle detection, and launch strategies are tried in a
 * fixed order, ending in the default strategy.
 */
package com.yd.saas.hm.adx.util.deeplink;

import com.yd.saas.hm.adx.util.deeplink.launch.ChooserLaunchStrategy;
import com.yd.saas.hm.adx.util.deeplink.launch.DefaultLaunchStrategy;
import com.yd.saas.hm.adx.util.deeplink.launch.SuperIntentLaunchStrategy;
import com.yd.saas.hm.adx.util.deeplink.launch.XiaomiLaunchStrategy;
import com.yd.saas.hm.adx.util.deeplink.strategy.CombinedDetectStrategy;
import com.yd.saas.hm.adx.util.deeplink.strategy.LifecycleDetectStrategy;
import com.yd.saas.hm.adx.util.deeplink.strategy.PollingDetectStrategy;
import com.yd.saas.hm.adx.util.deeplink.strategy.VendorDetectStrategy;

/**
 * 策略工厂
 * 
 * 根据配置创建合适的检测策略和启动策略
 */
public class DeeplinkStrategyFactory {

    /**
     * 创建检测策略
     * 
     * @param detectType 检测类型
     * @return 对应的检测策略实例
     */
    public static DeeplinkDetectStrategy createDetectStrategy(int detectType) {
        // Types 0, 2 and 3 select polling, vendor and combined detection; type 1 and any other
        // value select lifecycle detection.
        switch (detectType) {
            case DeeplinkDetectStrategy.TYPE_POLLING:
                return new PollingDetectStrategy();

            case DeeplinkDetectStrategy.TYPE_VENDOR:
                return new VendorDetectStrategy();

            case DeeplinkDetectStrategy.TYPE_COMBINED:
                return new CombinedDetectStrategy();

            case DeeplinkDetectStrategy.TYPE_LIFECYCLE:
            default:
                return new LifecycleDetectStrategy();
        }
    }

    /**
     * 创建启动策略
     * 按优先级：超级意图 > 厂商适配 > 默认
     * 
     * @param config 配置信息
     * @return 对应的启动策略实例
     */
    public static DeeplinkLaunchStrategy createLaunchStrategy(DeeplinkConfig config) {
        // 1. 有超级意图配置 → 使用超级意图策略
        if (config.hasSuperIntent()) {
            // A valid super intent takes priority even when vendor adaptation is also enabled.
            return new SuperIntentLaunchStrategy(config.getSuperIntent());
        }

        // 2. 启用厂商适配 → 根据品牌选择
        if (config.isVendorAdaptEnabled()) {
            // 尝试小米策略
            XiaomiLaunchStrategy xiaomiStrategy = new XiaomiLaunchStrategy();
            // Used only when its own isApplicable check passes for the current device.
            if (xiaomiStrategy.isApplicable()) {
                return xiaomiStrategy;
            }

            // 尝试 Chooser 弹窗策略（备用方案）
            ChooserLaunchStrategy chooserStrategy = new ChooserLaunchStrategy();
            // Tried next when the Xiaomi strategy does not apply; if this check also fails, the
            // default strategy is returned.
            if (chooserStrategy.isApplicable()) {
                return chooserStrategy;
            }
        }

        // 3. 默认策略
        return new DefaultLaunchStrategy();
    }

}
