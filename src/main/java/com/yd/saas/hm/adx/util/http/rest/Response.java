package com.yd.saas.hm.adx.util.http.rest;

/**
 * Result of one request.
 */
public class Response<T> {

    private final int responseCode;
    private final T result;
    private final Exception exception;

    public Response(int responseCode, T result, Exception exception) {
        this.responseCode = responseCode;
        this.result = result;
        this.exception = exception;
    }

    /**
     * The parsed body, or null when no body was read.
     */
    public T get() {
        // Can be non-null together with an exception, because a non-2xx body is still parsed.
        return result;
    }

    /**
     * The HTTP response code, or 0 when no response came.
     */
    public int responseCode() {
        // A non-2xx code here always comes with an exception.
        return responseCode;
    }

    /**
     * Why the request failed (a {@link java.net.SocketTimeoutException} on timeout), or null when
     * it succeeded.
     */
    public Exception getException() {
        return exception;
    }
}
