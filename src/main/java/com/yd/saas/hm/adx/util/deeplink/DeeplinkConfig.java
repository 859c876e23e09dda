/*
 * Holds the settings a deep-link run reads: the detect strategy type, polling and timing
 * thresholds, the cleanup delay, vendor launch adaptation, super-intent and referrer launch
 * options, and the scheme whitelist. Instances come from the static factories, which copy values
 * from the global LIMOConfigResponseModel; the setters return the same instance so calls can be
 * chained.
 */
package com.yd.saas.hm.adx.util.deeplink;

import com.yd.saas.hm.adx.core.AxConfigManager;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.config.LIMOConfigResponseModel;
import com.yd.saas.hm.adx.util.deeplink.model.SuperIntentConfig;

/**
 * 深度链接配置类
 * 
 * 包含检测参数、启动配置和Scheme白名单配置
 * 支持从全局配置初始化
 */
public class DeeplinkConfig {

    // ========== 基础配置 ==========
    /** 检测类型 */
    private int detectType = DeeplinkDetectStrategy.TYPE_LIFECYCLE;

    // ========== 检测参数 ==========
    /** 轮询最大检测次数 */
    private int pollingMaxCount = 100;

    /** 轮询检测间隔（毫秒） */
    private int pollingIntervalMs = 50;

    /** 生命周期超时时间（毫秒） */
    private int lifecycleTimeoutMs = 5000;

    /** askDialog时间阈值（毫秒） */
    private int askDialogTime = 2000;

    /** 取消时间阈值（毫秒） */
    private int cancelTime = 500;

    /** 最大保留时间（毫秒） */
    private long maxKeepTime = 60 * 1000L;

    // ========== 超级启动配置 ==========
    /** 是否启用厂商适配 */
    private boolean vendorAdaptEnabled = false;

    /** 超级启动配置 */
    private SuperIntentConfig superIntent;

    /** 来源应用包名（Referrer） */
    private String referrer;

    // ========== Scheme白名单校验 ==========
    /** 是否启用Scheme白名单校验 */
    private boolean schemeWhitelistEnabled = false;

    /** 自定义Scheme白名单 */
    private String[] schemeWhitelist;

    // ========== 不上报深度链接配置 ==========
    /** 不上报深度链接格式 */
    private String noReportDeepActFormat = "";

    /**
     * Private, so instances come only from the static factories.
     */
    private DeeplinkConfig() {
    }

    /**
     * 从全局配置创建
     * 使用AxConfigManager的全局配置
     */
    public static DeeplinkConfig fromGlobalConfig() {
        LIMOConfigResponseModel config = AxConfigManager.getInstance().getConfigureFile();
        return fromConfig(config);
    }

    /**
     * 从配置对象创建
     */
    public static DeeplinkConfig fromConfig(LIMOConfigResponseModel config) {
        DeeplinkConfig deepConfig = new DeeplinkConfig();

        // With a null config every field keeps its default: lifecycle detection, 100 polls every
        // 50 ms, a 5000 ms lifecycle timeout, 2000 ms askDialog and 500 ms cancel thresholds, and
        // a 60000 ms keep time. With a config present, each copied value replaces its default as
        // is, with no range check.
        if (config != null) {
            deepConfig.askDialogTime = config.getDpCheckAskDialogTime();
            deepConfig.cancelTime = config.getDpCheckCancelTime();
            deepConfig.maxKeepTime = config.getDpCheckMaxKeepTime();
            deepConfig.noReportDeepActFormat = config.getNoReportDeepActFormat();
            // The vendor launch adaptation switch is read from the isOpenX flag.
            deepConfig.vendorAdaptEnabled = config.isOpenX();

            // 策略相关字段
            deepConfig.detectType = config.getDpDetectType();
            deepConfig.schemeWhitelistEnabled = config.isDpSchemeWhitelistEnabled();
            deepConfig.pollingMaxCount = config.getDpPollingMaxCount();
            deepConfig.pollingIntervalMs = config.getDpPollingIntervalMs();
            deepConfig.lifecycleTimeoutMs = config.getDpLifecycleTimeoutMs();

            // 解析 Scheme 白名单（逗号分隔）
            String whitelist = config.getDpSchemeWhitelist();
            if (whitelist != null && !whitelist.isEmpty()) {
                deepConfig.schemeWhitelist = whitelist.split(",");
            }
        }

        return deepConfig;
    }

    /**
     * 为广告数据创建配置（当前直接使用全局配置）
     */
    public static DeeplinkConfig fromAdData(AxNativeModel data) {
        // The result depends only on the global configuration, not on the ad data.
        return fromGlobalConfig();
    }

    // ========== Getters ==========

    public int getDetectType() { return detectType; }

    public int getPollingMaxCount() { return pollingMaxCount; }

    public int getPollingIntervalMs() { return pollingIntervalMs; }

    public int getLifecycleTimeoutMs() { return lifecycleTimeoutMs; }

    public int getAskDialogTime() { return askDialogTime; }

    public int getCancelTime() { return cancelTime; }

    /**
     * Used as the delay before the forced cleanup of a run.
     */
    public long getMaxKeepTime() { return maxKeepTime; }

    public boolean isVendorAdaptEnabled() { return vendorAdaptEnabled; }

    public SuperIntentConfig getSuperIntent() { return superIntent; }

    /**
     * A super intent counts only when it is set and reports itself valid; createLaunchStrategy
     * checks this first.
     */
    public boolean hasSuperIntent() { return superIntent != null && superIntent.isValid(); }

    public String getReferrer() { return referrer; }

    public boolean isSchemeWhitelistEnabled() { return schemeWhitelistEnabled; }

    public String[] getSchemeWhitelist() { return schemeWhitelist; }

    /**
     * 获取不上报深度链接格式
     */
    public String getNoReportDeepActFormat() { return noReportDeepActFormat; }

    // ========== Setters (用于Builder模式) ==========

    public DeeplinkConfig setDetectType(int detectType) {
        this.detectType = detectType;
        return this;
    }

    public DeeplinkConfig setVendorAdaptEnabled(boolean enabled) {
        this.vendorAdaptEnabled = enabled;
        return this;
    }

    /**
     * fromConfig sets neither superIntent nor referrer, so both stay null unless set here or in
     * setReferrer.
     */
    public DeeplinkConfig setSuperIntent(SuperIntentConfig superIntent) {
        this.superIntent = superIntent;
        return this;
    }

    public DeeplinkConfig setReferrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public DeeplinkConfig setSchemeWhitelistEnabled(boolean enabled) {
        this.schemeWhitelistEnabled = enabled;
        return this;
    }

    public DeeplinkConfig setSchemeWhitelist(String[] whitelist) {
        this.schemeWhitelist = whitelist;
        return this;
    }
}
