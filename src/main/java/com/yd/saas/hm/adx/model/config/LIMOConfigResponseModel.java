/*
 * Holds the configuration values the SDK reads: request, config and report endpoints, deeplink
 * check timings and polling limits, network timeouts, a package filter list, feature flags and the
 * auto-jump interval. Most members are plain field accessors whose defaults are set where the
 * fields are declared. The three endpoint getters work differently: when their field is empty they
 * write a constant from LMHttpUtil back into the field and return it, so reading an endpoint can
 * change the object's state. getAutoJumpMinIntervalMs derives a millisecond value from the stored
 * second count.
 */
package com.yd.saas.hm.adx.model.config;

import com.yd.saas.hm.adx.contract.CommonConstants;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.http.LMHttpUtil;

import java.io.Serializable;
import java.util.List;

public class LIMOConfigResponseModel implements Serializable {

    /**
     * Starts null, unlike configURL and reportURL, which start as empty strings; getAdRqHost uses
     * StringUtils.isEmpty to decide whether to substitute the default host.
     */
    private String adRqHost;

    public void setConfigURL(String configURL) {
        this.configURL = configURL;
    }
    public void setAdRqHost(String adRqHost) {
        this.adRqHost = adRqHost;
    }
    public void setReportURL(String reportURL) {
        this.reportURL = reportURL;
    }

    /**
     * Lazy fallback: when StringUtils.isEmpty reports configURL empty, the LMHttpUtil.CONFIG_URL
     * constant is stored into the field and returned, so later calls return the stored value
     * without substituting again; calling setConfigURL with an empty string brings the fallback
     * back on the next read.
     */
    public String getConfigURL(){

        if (StringUtils.isEmpty(configURL)) {
            configURL = LMHttpUtil.CONFIG_URL;
        }

        return configURL;
    }

    /**
     * Follows the same lazy pattern as getConfigURL, falling back to LMHttpUtil.AD_REPORT_URL and
     * caching it in reportURL.
     */
    public String getReportURL(){

        if (StringUtils.isEmpty(reportURL)) {
            reportURL = LMHttpUtil.AD_REPORT_URL;
        }

        return reportURL;
    }

    /**
     * Only a getter is declared for this field, so an instance filled through this class's setters
     * keeps the primitive default of 0.
     */
    private long configVersion;

    public long getConfigVersion() {
        return configVersion;
    }

    /**
     * Follows the same lazy pattern, caching LMHttpUtil.AD_REQUEST_URL in adRqHost when the field
     * is empty.
     */
    public String getAdRqHost() {

        if (StringUtils.isEmpty(adRqHost)) {
            adRqHost = LMHttpUtil.AD_REQUEST_URL;
        }

        return adRqHost;
    }

    /**
     *  展示弹窗---倒计时 单位：ms 默认值：2000
     */
    private int dpCheckAskDialogTime = CommonConstants.DeepConstants.DP_CHECK_ASK_DIALOG_TIME;

    /**
     *  取消弹窗等待时间
     */
    private int dpCheckCancelTime = CommonConstants.DeepConstants.DP_CHECK_CANCEL_TIME;

    /**
     *  判断deeplink是否成功的超时时间，单位：ms  兜底超时机制  默认值：60000
     */
    private long dpCheckMaxKeepTime = CommonConstants.DeepConstants.MAX_KEEP_TIME;
    public int getDpCheckAskDialogTime(){
        return dpCheckAskDialogTime;
    }

    public void setDpCheckAskDialogTime(int dpCheckAskDialogTime) {
        this.dpCheckAskDialogTime = dpCheckAskDialogTime;
    }

    public int getDpCheckCancelTime() {
        return dpCheckCancelTime;
    }

    public void setDpCheckCancelTime(int dpCheckCancelTime) {
        this.dpCheckCancelTime = dpCheckCancelTime;
    }

    public long getDpCheckMaxKeepTime() {
        return dpCheckMaxKeepTime;
    }

    public void setDpCheckMaxKeepTime(long dpCheckMaxKeepTime) {
        this.dpCheckMaxKeepTime = dpCheckMaxKeepTime;
    }

    private String noReportDeepActFormat = "";

    /**
     * Starts as an empty string, so a fresh instance reports LMHttpUtil.CONFIG_URL from
     * getConfigURL until a non-empty value is set.
     */
    private String configURL = "";

    private String reportURL = "";

    private boolean isReportRisk = false;

    public String getNoReportDeepActFormat() {
        return noReportDeepActFormat;
    }

    public void setNoReportDeepActFormat(String noReportDeepActFormat) {
        this.noReportDeepActFormat = noReportDeepActFormat;
    }

    public boolean isReportRisk() {
        return isReportRisk;
    }

    public void setReportRisk(boolean reportRisk) {
        isReportRisk = reportRisk;
    }

    /**
     * 网络连接超时时间
     */
    private int lmConnectTimeout;

    /**
     * 网络读取超时时间
     */
    private int lmReadTimeout;

    /**
     * Neither timeout has an initializer, so both read 0 until set; no default is substituted
     * here, so code reading them has to handle 0 itself.
     */
    public int getLmConnectTimeout() {
        return lmConnectTimeout;
    }

    public void setLmConnectTimeout(int lmConnectTimeout) {
        this.lmConnectTimeout = lmConnectTimeout;
    }

    public int getLmReadTimeout() {
        return lmReadTimeout;
    }

    public void setLmReadTimeout(int lmReadTimeout) {
        this.lmReadTimeout = lmReadTimeout;
    }

    /**
     * Starts null, and the setter keeps the caller's list reference, so readers must handle null
     * and will see any later changes the caller makes to that list.
     */
    private List<String> filterPckNames;

    public List<String> getFilterPckNames() {
        return filterPckNames;
    }

    public void setFilterPckNames(List<String> filterPckNames) {
        this.filterPckNames = filterPckNames;
    }

    //微信小程序
    private String wxAppId;

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    private String noReportFormat = "";

    public String getNoReportFormat() {
        return noReportFormat;
    }

    public void setNoReportFormat(String noReportFormat) {
        this.noReportFormat = noReportFormat;
    }

    /***
     * 线程池大小
     **/
    private int threadSize;
    /*** 默认为false,是否开启x方案 */
    private boolean openX = false;
    /*** 默认为false,是否是调试模式 */
    private boolean isDebug = false;

    /*** 默认为false,是否开启 APP install */
    private boolean isAppInstallReportEnabled = false;

    /*** DeepLink 检测方式，默认 1
     */
    private int dpDetectType = 1;

    /**
     * 是否仅对白名单内的 scheme 生效。
     */
    private boolean dpSchemeWhitelistEnabled = false;

    /**
     * scheme 白名单。
     */
    private String dpSchemeWhitelist = "";

    /**
     * 轮询检测最大次数，默认 100。
     */
    private int dpPollingMaxCount = 100;

    /**
     * 轮询检测间隔（ms），默认 50。
     */
    private int dpPollingIntervalMs = 50;

    /**
     * 生命周期檢測超時（ms），默認 5000。
     */
    private int dpLifecycleTimeoutMs = 5000;

    /**
     * 自动跳转最小间隔（秒）。
     * <=0 表示不限制；>0 时，自动跳转至少间隔该秒数才允许执行。
     */
    private int autoJumpMinIntervalSec = CommonConstants.DEFAULT_AUTO_JUMP_MIN_INTERVAL_SEC;

    /**
     * threadSize has no initializer, so it reads 0 unless setThreadSize assigns it.
     */
    public int getThreadSize() {
        return threadSize;
    }

    public void setThreadSize(int threadSize) {
        this.threadSize = threadSize;
    }

    public boolean isOpenX() {
        return openX;
    }

    public void setOpenX(boolean openX) {
        this.openX = openX;
    }

    public int getDpDetectType() {
        return dpDetectType;
    }

    public void setDpDetectType(int dpDetectType) {
        this.dpDetectType = dpDetectType;
    }

    public boolean isDpSchemeWhitelistEnabled() {
        return dpSchemeWhitelistEnabled;
    }

    public void setDpSchemeWhitelistEnabled(boolean dpSchemeWhitelistEnabled) {
        this.dpSchemeWhitelistEnabled = dpSchemeWhitelistEnabled;
    }

    public String getDpSchemeWhitelist() {
        return dpSchemeWhitelist;
    }

    public void setDpSchemeWhitelist(String dpSchemeWhitelist) {
        this.dpSchemeWhitelist = dpSchemeWhitelist;
    }

    /**
     * With the defaults, 100 polls spaced 50 ms apart multiply to 5000 ms, the same figure as the
     * dpLifecycleTimeoutMs default.
     */
    public int getDpPollingMaxCount() {
        return dpPollingMaxCount;
    }

    public void setDpPollingMaxCount(int dpPollingMaxCount) {
        this.dpPollingMaxCount = dpPollingMaxCount;
    }

    public int getDpPollingIntervalMs() {
        return dpPollingIntervalMs;
    }

    public void setDpPollingIntervalMs(int dpPollingIntervalMs) {
        this.dpPollingIntervalMs = dpPollingIntervalMs;
    }

    public int getDpLifecycleTimeoutMs() {
        return dpLifecycleTimeoutMs;
    }

    public void setDpLifecycleTimeoutMs(int dpLifecycleTimeoutMs) {
        this.dpLifecycleTimeoutMs = dpLifecycleTimeoutMs;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isAppInstallReportEnabled() {
        return isAppInstallReportEnabled;
    }

    public void setAppInstallReportEnabled(boolean appInstallReportEnabled) {
        isAppInstallReportEnabled = appInstallReportEnabled;
    }

    public int getAutoJumpMinIntervalSec() {
        return autoJumpMinIntervalSec;
    }

    public void setAutoJumpMinIntervalSec(int autoJumpMinIntervalSec) {
        this.autoJumpMinIntervalSec = autoJumpMinIntervalSec;
    }

    /**
     * 返回自动跳转最小间隔（毫秒）。
     */
    public long getAutoJumpMinIntervalMs() {
        // Non-positive seconds collapse to 0; otherwise multiplying by 1000L widens to long before
        // the multiply, so large values cannot overflow int. Example: 30 gives 30000, 0 or -5 give
        // 0, and 3000000 gives 3000000000, which exceeds Integer.MAX_VALUE but fits in a long.
        return autoJumpMinIntervalSec <= 0 ? 0L : autoJumpMinIntervalSec * 1000L;
    }
}
