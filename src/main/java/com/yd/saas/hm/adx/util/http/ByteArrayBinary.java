/*
 * Exposes an in-memory byte array as a request body by wrapping it in a ByteArrayInputStream and
 * letting InputStreamBinary handle the rest.
 */
package com.yd.saas.hm.adx.util.http;

import java.io.ByteArrayInputStream;

/**
 * <p>Support byte array as binary.</p>
 */
public class ByteArrayBinary extends InputStreamBinary {

    public ByteArrayBinary(byte[] buffer, String fileName) {
        super(new ByteArrayInputStream(buffer), fileName);
    }

    public ByteArrayBinary(byte[] buffer, String fileName, String mimeType) {
        super(new ByteArrayInputStream(buffer), fileName, mimeType);
    }
}
