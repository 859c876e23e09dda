package com.yd.saas.hm.adx.util.http.rest;

import com.yd.saas.hm.adx.util.http.Headers;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A request whose response body is read as a string, in the charset of the Content-Type header or
 * else UTF-8.
 */
public class StringRequest extends Request<String> {

    public StringRequest(String url, String requestMethod) {
        super(url, requestMethod);
    }

    public void setUserAgent(String userAgent) {
        setHeader("User-Agent", userAgent);
    }

    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        Charset charset = StandardCharsets.UTF_8;
        String contentType = responseHeaders.getValue("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                // The parameter name is matched case-insensitively. If charset appears twice, the
                // last one wins.
                if (param.toLowerCase().startsWith("charset=")) {
                    // Quotes are stripped, e.g. charset="GBK" gives GBK. An unknown or malformed
                    // name throws here, which RequestQueue reports as a failure.
                    charset = Charset.forName(param.substring("charset=".length()).replace("\"", ""));
                }
            }
        }
        return new String(responseBody, charset);
    }
}
