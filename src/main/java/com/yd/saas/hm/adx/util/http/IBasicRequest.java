package com.yd.saas.hm.adx.util.http;

import com.yd.saas.hm.adx.util.http.able.Cancelable;

import java.util.Map;

/**
 * What the connection needs to know to send a request.
 */
public interface IBasicRequest extends Cancelable {

    /**
     * A malformed URL does not throw to the caller; it comes back in Connection#exception().
     */
    String url();

    /**
     * "GET" or "POST".
     */
    String getRequestMethod();

    /**
     * Applied again on every redirect hop, in iteration order.
     */
    Map<String, String> getHeaders();

    /**
     * The body to send, or null when the request has none.
     */
    byte[] getRequestBody();

    /**
     * Milliseconds, passed to HttpURLConnection, where 0 means no limit.
     */
    int getConnectTimeout();

    int getReadTimeout();

    /**
     * True: the shared cookie store is neither read nor written for this request.
     */
    boolean isNoCookie();

    /**
     * Only used with isNoCookie(). True: when a redirect is followed, the cookies set by the
     * redirecting (parent) response are not sent with the follow-up request. False: they are kept
     * for the rest of this request's redirect chain (and only there).
     */
    boolean isClearParentCookie();
}
