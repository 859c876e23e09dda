package com.yd.saas.hm.adx.util.http;

import com.yd.saas.hm.adx.util.http.able.Cancelable;

import java.io.OutputStream;

/**
 * Binary content for a request body.
 */
public interface Binary extends Cancelable {
    /**
     * Write the binary data.
     *
     * @param outputStream localOutputStream.
     */
    void onWriteBinary(OutputStream outputStream);

    /**
     * Get mime type.
     */
    String getMimeType();

    /**
     * Get fileName
     */
    String getFileName();

    /**
     * Get length.
     */
    long getLength();


}
