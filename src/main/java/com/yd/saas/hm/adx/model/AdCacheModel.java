/*
 * Mutable holder for a cached response string and three long values named for keep-alive, boot and
 * local cache times. All four fields start at null or 0 and change only through the setters, with
 * no checks or expiry logic here.
 */
package com.yd.saas.hm.adx.model;

public class AdCacheModel {
    private String responseStr;
    private long keepLiveTime;
    private long cacheBootTime;
    private long cacheLocalTime;

    public String getResponseStr() {
        return responseStr;
    }

    public void setResponseStr(String responseStr) {
        this.responseStr = responseStr;
    }

    public long getKeepLiveTime() {
        return keepLiveTime;
    }

    public void setKeepLiveTime(long keepLiveTime) {
        this.keepLiveTime = keepLiveTime;
    }

    public long getCacheBootTime() {
        return cacheBootTime;
    }

    public void setCacheBootTime(long cacheBootTime) {
        this.cacheBootTime = cacheBootTime;
    }

    public long getCacheLocalTime() {
        return cacheLocalTime;
    }

    public void setCacheLocalTime(long cacheLocalTime) {
        this.cacheLocalTime = cacheLocalTime;
    }
}
