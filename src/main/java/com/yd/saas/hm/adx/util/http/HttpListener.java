package com.yd.saas.hm.adx.util.http;

import com.yd.saas.hm.adx.util.http.rest.Response;

/**
 * Result of a queued request, called on the main thread.
 */
public interface HttpListener<T> {

    /**
     * The server answered with a 2xx code.
     */
    void onSuccess(int what, Response<T> response);

    /**
     * The request failed or the server answered with another code; see
     * {@link Response#getException()}.
     */
    void onFailure(int what, Response<T> response);
}
