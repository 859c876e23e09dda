package com.yd.saas.hm.adx.util.http.rest;

import com.yd.saas.hm.adx.util.http.Connection;
import com.yd.saas.hm.adx.util.http.Headers;
import com.yd.saas.hm.adx.util.http.HttpConnection;
import com.yd.saas.hm.adx.util.http.HttpListener;
import com.yd.saas.hm.adx.util.http.PosterHandler;
import com.yd.saas.hm.adx.util.http.tools.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs requests on its worker threads, in the order they were added, and delivers each result on
 * the main thread.
 */
public class RequestQueue {

    private final ThreadPoolExecutor mExecutor;
    private final PosterHandler mPoster = new PosterHandler();

    public RequestQueue(int threadSize) {
        // Core equals max and the queue is unbounded, so the pool stays at threadSize threads and
        // extra requests wait in FIFO order. threadSize must be at least 1, or the constructor
        // throws IllegalArgumentException. With more than one thread, requests start in order but
        // may finish in any order.
        mExecutor = new ThreadPoolExecutor(threadSize, threadSize, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Change the number of worker threads; requests already waiting keep their order.
     */
    public void setThreadSize(int threadSize) {
        // 先调大的那个，避免 core > max
        if (threadSize > mExecutor.getMaximumPoolSize()) {
            // Growing, e.g. 4 to 8: max becomes 8 before core does, so core never exceeds max.
            mExecutor.setMaximumPoolSize(threadSize);
            mExecutor.setCorePoolSize(threadSize);
        } else {
            // Shrinking, e.g. 8 to 4: core drops first for the same reason. Surplus threads exit
            // once they go idle.
            mExecutor.setCorePoolSize(threadSize);
            mExecutor.setMaximumPoolSize(threadSize);
        }
    }

    /**
     * A 2xx answer goes to onSuccess, anything else to onFailure. A cancelled request gets no
     * callback.
     */
    public <T> void add(final int what, final Request<T> request, final HttpListener<T> listener) {
        mExecutor.execute(() -> {
            // A request cancelled while still queued never opens a connection.
            if (request.isCanceled()) return;
            final Response<T> response = execute(request);
            mPoster.post(() -> {
                // Checked again on the main thread, because a cancel during the network call must
                // still suppress the callback. A null listener is allowed and just drops the
                // result.
                if (request.isCanceled() || listener == null) return;
                // A non-2xx code and a parse failure both arrive as an exception from execute, so
                // both go to onFailure.
                if (response.getException() == null) {
                    listener.onSuccess(what, response);
                } else {
                    listener.onFailure(what, response);
                }
            });
        });
    }

    private static <T> Response<T> execute(Request<T> request) {
        Connection connection = HttpConnection.getConnection(request);
        Exception exception = connection.exception();
        // Stays 0 when the connection failed before any response headers.
        int responseCode = 0;
        T result = null;
        try {
            if (exception == null) {
                Headers responseHeaders = connection.responseHeaders();
                responseCode = responseHeaders.getResponseCode();
                InputStream inputStream = connection.serverStream();
                // A missing stream is parsed as an empty body, not skipped.
                byte[] body = inputStream == null ? new byte[0] : IOUtils.toByteArray(inputStream);
                // Parsing runs before the status check, so the body of an error answer is parsed
                // too.
                result = request.parseResponse(responseHeaders, body);
                if (responseCode < 200 || responseCode >= 300) {
                    exception = new IOException("Server responded " + responseCode);
                }
            }
        } catch (Exception e) {
            // A parse exception replaces any status error. responseCode keeps the value already
            // read.
            exception = e;
        } finally {
            // Runs on every path, including when the connection reported an exception up front.
            IOUtils.closeQuietly(connection);
        }
        return new Response<>(responseCode, result, exception);
    }
}
