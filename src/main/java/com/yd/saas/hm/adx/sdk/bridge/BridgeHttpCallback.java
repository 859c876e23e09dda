package com.yd.saas.hm.adx.sdk.bridge;

/**
 * Result of a {@link HttpBridge} request, called on the pool thread that ran it.
 */
public interface BridgeHttpCallback<T> {

    /**
     * The server answered 200 and the reply was parsed.
     */
    void onSuccess(T response);

    /**
     * @param code the HTTP code, or -1 when no usable reply came.
     */
    void onFailure(int code, String msg);
}
