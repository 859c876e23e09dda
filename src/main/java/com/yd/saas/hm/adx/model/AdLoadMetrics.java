/*
 * Records the timeline of one ad load. The constructor stamps the load start, then
 * markRequestStart, markResponse and markCallback stamp later wall-clock milliseconds. The three
 * duration getters subtract pairs of these stamps and return TIME_NOT_RECORDED while either stamp
 * is still 0, so the calls are expected in the order request start, response, callback. The
 * outcome type, optional error text and cache origin are stored alongside, and toString renders
 * each duration, printing N/A for unrecorded ones.
 */
package com.yd.saas.hm.adx.model;

/**
 * 广告加载指标类
 * 用于统计和记录广告加载过程的各项指标
 */
public class AdLoadMetrics {

    /**
     * 广告加载结果类型
     */
    public enum ResultType {
        /**
         * 成功返回广告
         */
        SUCCESS,

        /**
         * 无广告填充
         */
        NO_FILL,

        /**
         * 超时
         */
        TIMEOUT,

        /**
         * 其他错误
         */
        ERROR
    }

    /**
     * 请求ID
     */
    private String requestId;

    /**
     * 广告加载开始时间
     */
    private long loadStartTime;

    /**
     * 实际请求开始时间
     */
    private long requestStartTime;

    /**
     * 服务器响应时间
     */
    private long responseTime;

    /**
     * 回调完成时间
     */
    private long callbackTime;

    /**
     * 广告加载结果类型
     */
    private ResultType resultType;

    /**
     * 错误信息
     */
    private String errorMessage;

    /**
     * 是否使用了缓存
     */
    private boolean isFromCache;

    /**
     * 获取广告时的原始时间 (用于缓存广告)
     */
    private long cacheOriginalTime;

    /**
     * 时间未记录标识
     */
    public static final long TIME_NOT_RECORDED = -1;

    /**
     * 构造函数
     *
     * @param requestId 请求ID
     */
    public AdLoadMetrics(String requestId) {
        this.requestId = requestId;
        // The load start is stamped here, so getTotalDuration only waits on markCallback.
        this.loadStartTime = System.currentTimeMillis();
    }

    /**
     * 标记实际请求开始
     */
    public void markRequestStart() {
        // A repeated call overwrites the stamp, so only the last call counts toward
        // getRequestDuration; markResponse behaves the same way.
        this.requestStartTime = System.currentTimeMillis();
    }

    /**
     * 标记服务器响应
     */
    public void markResponse() {
        this.responseTime = System.currentTimeMillis();
    }

    /**
     * 标记回调完成
     *
     * @param resultType 结果类型
     */
    public void markCallback(ResultType resultType) {
        // Both overloads overwrite callbackTime and resultType; this one leaves any errorMessage
        // from an earlier two-argument call in place.
        this.callbackTime = System.currentTimeMillis();
        this.resultType = resultType;
    }

    /**
     * 标记回调完成（含错误信息）
     *
     * @param resultType   结果类型
     * @param errorMessage 错误信息
     */
    public void markCallback(ResultType resultType, String errorMessage) {
        this.callbackTime = System.currentTimeMillis();
        this.resultType = resultType;
        this.errorMessage = errorMessage;
    }

    /**
     * 设置缓存信息
     *
     * @param isFromCache       是否使用缓存
     * @param cacheOriginalTime 缓存原始时间
     */
    public void setFromCache(boolean isFromCache, long cacheOriginalTime) {
        // The original time is stored as given; none of the duration getters read it.
        this.isFromCache = isFromCache;
        this.cacheOriginalTime = cacheOriginalTime;
    }

    /**
     * 获取整个广告请求过程耗时（毫秒）
     *
     * @return 耗时（毫秒）
     */
    public long getRequestDuration() {
        // A stamp of 0 means not yet marked. Example: requestStartTime 1000 and responseTime 1250
        // give 250; if markResponse was never called, the result is -1.
        if (requestStartTime == 0 || responseTime == 0) {
            return TIME_NOT_RECORDED;
        }
        return responseTime - requestStartTime;
    }

    /**
     * 获取整个广告加载过程耗时（毫秒）
     *
     * @return 耗时（毫秒）
     */
    public long getTotalDuration() {
        // loadStartTime is nonzero after construction, so in practice only a missing callback
        // yields TIME_NOT_RECORDED.
        if (loadStartTime == 0 || callbackTime == 0) {
            return TIME_NOT_RECORDED;
        }
        return callbackTime - loadStartTime;
    }

    /**
     * 计算广告处理耗时
     *
     * @return 耗时（毫秒）
     */
    public long getProcessDuration() {
        // Measures the time from response to callback. Example: a response at 1250 and a callback
        // at 1300 give 50.
        if (responseTime == 0 || callbackTime == 0) {
            return TIME_NOT_RECORDED;
        }
        return callbackTime - responseTime;
    }

    /**
     * 获取请求ID
     *
     * @return 请求ID
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * 获取加载开始时间
     *
     * @return 开始时间
     */
    public long getLoadStartTime() {
        return loadStartTime;
    }

    /**
     * 获取请求开始时间
     *
     * @return 请求开始时间
     */
    public long getRequestStartTime() {
        return requestStartTime;
    }

    /**
     * 获取响应时间
     *
     * @return 响应时间
     */
    public long getResponseTime() {
        return responseTime;
    }

    /**
     * 获取回调时间
     *
     * @return 回调完成时间
     */
    public long getCallbackTime() {
        return callbackTime;
    }

    /**
     * 是否来自缓存
     *
     * @return 是否来自缓存
     */
    public boolean isFromCache() {
        return isFromCache;
    }

    /**
     * 获取缓存广告的原始时间
     *
     * @return 原始请求时间
     */
    public long getCacheOriginalTime() {
        return cacheOriginalTime;
    }

    /**
     * 获取结果类型
     *
     * @return 结果类型
     */
    public ResultType getResultType() {
        return resultType;
    }

    /**
     * 获取错误信息
     *
     * @return 错误信息
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdLoadMetrics{");
        // requestId and resultType may be null and then print as the text null.
        sb.append("requestId='").append(requestId).append('\'');
        sb.append(", resultType=").append(resultType);

        long totalDuration = getTotalDuration();
        long requestDuration = getRequestDuration();
        long processDuration = getProcessDuration();

        // The -1 sentinel prints as N/A rather than -1ms. A computed difference of exactly -1 also
        // prints N/A, because it cannot be told apart from the sentinel.
        sb.append(", totalDuration=").append(totalDuration == TIME_NOT_RECORDED ? "N/A" : totalDuration + "ms");
        sb.append(", requestDuration=").append(requestDuration == TIME_NOT_RECORDED ? "N/A" : requestDuration + "ms");
        sb.append(", processDuration=").append(processDuration == TIME_NOT_RECORDED ? "N/A" : processDuration + "ms");
        sb.append(", isFromCache=").append(isFromCache);

        // The error part appears only when the two-argument markCallback supplied non-null text.
        if (errorMessage != null) {
            sb.append(", error=").append(errorMessage);
        }

        sb.append('}');
        return sb.toString();
    }
}
