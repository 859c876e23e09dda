package com.yd.saas.hm.adx.util.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields shared by the string requests and the download requests.
 */
public abstract class BasicRequest implements IBasicRequest {

    private final String url;
    private final String requestMethod;
    /**
     * LinkedHashMap sends headers in the order they were first set. Setting a name again keeps its
     * position but replaces the value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    // 默认超时 10s
    private int connectTimeout = 10 * 1000;
    /**
     * Both timeouts are in milliseconds: 10 * 1000 ms is 10 s. HttpURLConnection treats 0 as no
     * limit.
     */
    private int readTimeout = 10 * 1000;
    private boolean noCookie;
    private boolean clearParentCookie;
    /**
     * Volatile so that a cancel() from another thread is seen by the worker checking isCanceled().
     */
    private volatile boolean canceled;

    public BasicRequest(String url, String requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String getRequestMethod() {
        return requestMethod;
    }

    /**
     * Set a request header, replacing an earlier value of the same name.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, not a copy. Changing it changes what is sent, as DownloadQueue
        // does when it sets Range.
        return headers;
    }

    @Override
    public byte[] getRequestBody() {
        // Null means HttpConnection neither enables output nor writes a body.
        return null;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    public void setNoCookie(boolean noCookie) {
        this.noCookie = noCookie;
    }

    @Override
    public boolean isNoCookie() {
        return noCookie;
    }

    public void setClearParentCookie(boolean clearParentCookie) {
        this.clearParentCookie = clearParentCookie;
    }

    @Override
    public boolean isClearParentCookie() {
        return clearParentCookie;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
