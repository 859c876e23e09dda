package com.yd.saas.hm.adx.util.http.tools;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Stream helpers.
 */
public class IOUtils {

    /**
     * Close the stream, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        // Only IOException is swallowed. Runtime exceptions from close still propagate.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * HttpURLConnection is not Closeable; it is disconnected instead.
     */
    public static void closeQuietly(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Read the stream to its end. The stream is not closed.
     */
    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        // Holds the whole stream in memory. An empty stream gives an empty array.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        return outputStream.toByteArray();
    }
}
