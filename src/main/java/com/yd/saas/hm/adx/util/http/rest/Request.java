package com.yd.saas.hm.adx.util.http.rest;

import com.yd.saas.hm.adx.util.http.BasicRequest;
import com.yd.saas.hm.adx.util.http.Headers;

import java.nio.charset.StandardCharsets;

/**
 * A request whose response body is parsed into a T.
 */
public abstract class Request<T> extends BasicRequest {

    private byte[] requestBody;

    public Request(String url, String requestMethod) {
        super(url, requestMethod);
    }

    /**
     * Send the string as the request body, UTF-8 encoded, with a JSON content type.
     */
    public void setDefineRequestBodyForJson(String jsonBody) {
        // jsonBody must not be null. Calling this again replaces the body.
        requestBody = jsonBody.getBytes(StandardCharsets.UTF_8);
        setHeader("Content-Type", "application/json; charset=utf-8");
    }

    @Override
    public byte[] getRequestBody() {
        // Null until setDefineRequestBodyForJson is called.
        return requestBody;
    }

    /**
     * Parse the response body. Called on the worker thread.
     */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody);
}
