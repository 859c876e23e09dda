/*
 * Holds the outcome of one HTTP exchange, namely the HttpURLConnection, response headers, body
 * stream and any exception, so callers read them through the Connection interface and release them
 * with close.
 */
package com.yd.saas.hm.adx.util.http;

import com.yd.saas.hm.adx.util.http.tools.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Default network virtual connection interface.
 */
public class DefaultConnection implements Connection {

    private HttpURLConnection connection;
    private IBasicRequest request;
    private Headers mResponseHeaders;
    private InputStream mInputStream;
    private Exception mException;

    public HttpURLConnection getConnection() {
        return connection;
    }

    public IBasicRequest getRequest() {
        return request;
    }

    /**
     * This overload leaves request null, so getRequest returns null.
     */
    public DefaultConnection(HttpURLConnection connection, Headers responseHeaders, InputStream inputStream, Exception exception) {
        this.connection = connection;
        this.mResponseHeaders = responseHeaders;
        this.mInputStream = inputStream;
        this.mException = exception;
    }

    public DefaultConnection(HttpURLConnection connection, Headers responseHeaders, InputStream inputStream, Exception exception, IBasicRequest request) {
        this.connection = connection;
        this.mResponseHeaders = responseHeaders;
        this.mInputStream = inputStream;
        this.mException = exception;
        this.request = request;
    }

    @Override
    public URL getURL() {
        // Delegates to the underlying connection, so it needs a non-null connection.
        return connection.getURL();
    }

    @Override
    public Headers responseHeaders() {
        return mResponseHeaders;
    }

    @Override
    public InputStream serverStream() {
        return mInputStream;
    }

    @Override
    public Exception exception() {
        return mException;
    }

    @Override
    public void close() throws IOException {
        // The body stream is closed first, then the connection itself is handed to
        // IOUtils.closeQuietly.
        IOUtils.closeQuietly(mInputStream);
        IOUtils.closeQuietly(connection);
    }
}
