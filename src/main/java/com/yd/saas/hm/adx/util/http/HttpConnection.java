package com.yd.saas.hm.adx.util.http;

import com.yd.saas.hm.adx.util.http.tools.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Opens the connection for a request: sends headers, cookies and body, follows redirects, and
 * returns the final response as a {@link Connection}. Failures are returned in
 * {@link Connection#exception()}, never thrown.
 */
public class HttpConnection {

    private static final int MAX_REDIRECT_COUNT = 10;

    public static Connection getConnection(IBasicRequest request) {
        CookieManager cookieManager;
        if (!request.isNoCookie()) {
            cookieManager = NoHttp.getCookieManager();
        } else if (request.isClearParentCookie()) {
            cookieManager = null;
        } else {
            // 不用共享的 cookie，只在本次请求的重定向链里传递
            cookieManager = new CookieManager();
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request.url());
            String method = request.getRequestMethod();
            byte[] body = request.getRequestBody();
            for (int redirectCount = 0; ; redirectCount++) {
                connection = (HttpURLConnection) url.openConnection();
                // Redirects are followed here so that each hop's Set-Cookie goes into the chosen
                // store and the next hop's Cookie header is built from it.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(request.getConnectTimeout());
                connection.setReadTimeout(request.getReadTimeout());
                connection.setRequestMethod(method);
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                URI uri = url.toURI();
                if (cookieManager != null) {
                    // CookieManager.get returns header name to values for this URI. The values are
                    // joined with "; " into one header.
                    Map<String, List<String>> cookies = cookieManager.get(uri, Collections.<String, List<String>>emptyMap());
                    for (Map.Entry<String, List<String>> cookie : cookies.entrySet()) {
                        if (!cookie.getValue().isEmpty()) {
                            connection.setRequestProperty(cookie.getKey(), String.join("; ", cookie.getValue()));
                        }
                    }
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    // Fixed-length mode sends Content-Length and streams the body without
                    // buffering it.
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(body);
                    outputStream.close();
                }

                // getResponseCode sends the request and waits for the status.
                int responseCode = connection.getResponseCode();
                Map<String, List<String>> headerFields = connection.getHeaderFields();
                if (cookieManager != null) {
                    cookieManager.put(uri, headerFields);
                }
                Headers responseHeaders = new Headers(responseCode, headerFields);
                String location = responseHeaders.getValue("Location");
                // At most MAX_REDIRECT_COUNT hops are followed. When redirectCount is 10, the 3xx
                // itself is returned, so there are 11 requests at most. A 3xx without Location is
                // also returned as is.
                if (responseCode >= 300 && responseCode < 400 && location != null && redirectCount < MAX_REDIRECT_COUNT) {
                    // 跟随重定向，后续请求用 GET 且不带请求体
                    url = new URL(url, location);
                    method = "GET";
                    body = null;
                    IOUtils.closeQuietly(connection);
                    continue;
                }
                // 4xx and 5xx bodies come from the error stream, which can be null.
                InputStream inputStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                return new DefaultConnection(connection, responseHeaders, inputStream, null, request);
            }
        } catch (Exception e) {
            // connection is null when the URL could not be opened; otherwise it is the last hop's
            // connection.
            return new DefaultConnection(connection, null, null, e, request);
        }
    }
}
