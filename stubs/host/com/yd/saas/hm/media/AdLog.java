// Stand-in for the mediation host: one record of its event log, stored and uploaded in batches.
package com.yd.saas.hm.media;

import java.util.Map;

public class AdLog {

    private String type;
    private String format;
    private String requestId;
    private long adCreateTime;
    private String positionId;
    private String adUnitId;
    private String platform;
    private double price;
    private String currency;
    private String originPrice;
    /** 1 ok, 0 error */
    private int status;
    private String errorMsg;
    private int errorCode;
    public Map<String, Object> extra;

    private AdLog() {
    }

    public static class Builder {
        private final AdLog log = new AdLog();

        public Builder(String type) {
            log.type = type;
        }

        public Builder setFormat(String format) {
            log.format = format;
            return this;
        }

        public Builder setRequestId(String requestId) {
            log.requestId = requestId;
            return this;
        }

        public Builder setAdCreateTime(long adCreateTime) {
            log.adCreateTime = adCreateTime;
            return this;
        }

        public Builder setPositionId(String positionId) {
            log.positionId = positionId;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            log.adUnitId = adUnitId;
            return this;
        }

        public Builder setPlatform(String platform) {
            log.platform = platform;
            return this;
        }

        public Builder setPrice(double price) {
            log.price = price;
            return this;
        }

        public Builder setCurrency(String currency) {
            log.currency = currency;
            return this;
        }

        public Builder setOriginPrice(String originPrice) {
            log.originPrice = originPrice;
            return this;
        }

        public Builder setStatus(int status) {
            log.status = status;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            log.errorMsg = errorMsg;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            log.errorCode = errorCode;
            return this;
        }

        public AdLog build() {
            return log;
        }
    }
}
