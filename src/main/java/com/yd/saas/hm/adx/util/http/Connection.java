package com.yd.saas.hm.adx.util.http;

import java.io.Closeable;
import java.io.InputStream;
import java.net.URL;

/**
 * Implementations report failure through exception() rather than throwing, and close() releases
 * the body stream and the connection.
 */
public interface Connection extends Closeable {

    /**
     * Get request url.
     *
     * @return {@link URL}.
     */
    URL getURL();

    /**
     * Server response headers.
     *
     * @return {@link Headers}.
     */
    Headers responseHeaders();

    /**
     * Response body stream.
     *
     * @return {@link InputStream}.
     */
    InputStream serverStream();

    /**
     * If has an error happens, save the exception.
     *
     * @return If an exception occurs, return the {@link Exception} object, if no exception occurs, return null.
     */
    Exception exception();
}
