package com.yd.saas.hm.adx.util.http;

import java.util.List;
import java.util.Map;

/**
 * Response code and response headers of one HTTP response. Header names are matched ignoring case.
 */
public class Headers {

    private final int mResponseCode;
    /**
     * This may be the map from getHeaderFields, whose status-line entry has a null key.
     */
    private final Map<String, List<String>> mHeaders;

    public Headers(int responseCode, Map<String, List<String>> headers) {
        this.mResponseCode = responseCode;
        this.mHeaders = headers;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * The first value of the header, or null when the response does not have it.
     */
    public String getValue(String name) {
        // The linear scan matches names ignoring case, so "content-length" finds "Content-Length".
        // Null keys never match.
        for (Map.Entry<String, List<String>> entry : mHeaders.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
