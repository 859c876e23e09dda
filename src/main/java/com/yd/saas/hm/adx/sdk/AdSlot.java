/*
 * Carries the parameters of one ad request: ad ID, a timing count, mute preference, size, caller
 * extras, request URL, request ID and token. It exposes them through plain getters and setters
 * with no validation.
 */
package com.yd.saas.hm.adx.sdk;

import java.io.Serializable;
import java.util.Map;

public class AdSlot implements Serializable {
    /*** 广告ID */
    private String adId;
    /**
     * Defaults to 5 when no setter is called, while width and height default to 0.
     */
    private int timingNum=5;
    /**
     * Boxed and null by default, so isMute can report that no preference was given; callers that
     * unbox the result must check for null first.
     */
    private Boolean isMute=null;
    private int width;
    private int height;
    private Map<String, Object> localExtraInfo;
    /*** 广告请求接口地址 */
    private String requestUrl;
    /*** 广告请求requestId */
    private String velmeRaRequestId;
    /*** 请求接口token */
    private String token;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getTimingNum() {
        return timingNum;
    }

    public void setTimingNum(int timingNum) {
        this.timingNum = timingNum;
    }

    public Boolean isMute() {
        return isMute;
    }

    public void setMute(Boolean mute) {
        isMute = mute;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Map<String, Object> getLocalExtraInfo() {
        return localExtraInfo;
    }

    /**
     * Stores the caller's map reference, so later changes to that map show through
     * getLocalExtraInfo.
     */
    public void setLocalExtraInfo(Map<String, Object> localExtraInfo) {
        this.localExtraInfo = localExtraInfo;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getVelmeRaRequestId() {
        return velmeRaRequestId;
    }

    public void setVelmeRaRequestId(String requestId) {
        velmeRaRequestId = requestId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
