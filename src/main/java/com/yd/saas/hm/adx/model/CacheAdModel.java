/*
 * Mutable holder for one cached ad: its body text, price, cache id, ad unit id, rid and two long
 * time values. Nothing here checks expiry or consistency; every field starts at 0 or null and
 * changes only through its setter.
 */
package com.yd.saas.hm.adx.model;

public class CacheAdModel {
    /**
     * price is a long, the same type as the price parsed into AxNativeModel, so values pass
     * between them without narrowing.
     */
    private long price;
    private String adBody;
    private long currentAdTime;
    private long cacheId;
    private String adUnitId;
    /**
     * rid is kept as a plain string, with no format checks.
     */
    private String rid;
    private long keepLiveTime;

    public String getAdBody() {
        return adBody;
    }

    public void setAdBody(String adBody) {
        this.adBody = adBody;
    }

    public long getCacheId() {
        return cacheId;
    }

    public void setCacheId(long cacheId) {
        this.cacheId = cacheId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public long getCurrentAdTime() {
        return currentAdTime;
    }

    public void setCurrentAdTime(long currentAdTime) {
        this.currentAdTime = currentAdTime;
    }

    public long getKeepLiveTime() {
        return keepLiveTime;
    }

    public void setKeepLiveTime(long keepLiveTime) {
        this.keepLiveTime = keepLiveTime;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
