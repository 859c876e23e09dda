package com.yd.saas.hm.adx.util.http;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.http.tools.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * <p>Support an InputStream as binary. The stream is read once and closed after writing.</p>
 */
public class InputStreamBinary implements Binary {

    private final InputStream inputStream;
    private final String fileName;
    private final String mimeType;
    /**
     * Volatile so that a cancel from another thread stops the copy loop.
     */
    private volatile boolean canceled;

    public InputStreamBinary(InputStream inputStream, String fileName) {
        this(inputStream, fileName, null);
    }

    public InputStreamBinary(InputStream inputStream, String fileName, String mimeType) {
        this.inputStream = inputStream;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    /**
     * Writing stops early when the binary is cancelled.
     */
    @Override
    public void onWriteBinary(OutputStream outputStream) {
        try {
            // Cancel is checked between 4 KB reads, so cancelling leaves partial output. Read
            // errors are logged, not rethrown. The input stream is closed in every case, so the
            // binary can be written only once.
            byte[] buffer = new byte[4096];
            int len;
            while (!canceled && (len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtils.e(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Without a given mime type it is guessed from the file name.
     */
    @Override
    public String getMimeType() {
        if (mimeType != null) return mimeType;
        // For example, "a.png" gives "image/png". A null or unknown name falls back to
        // application/octet-stream.
        String guessed = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
        return guessed == null ? "application/octet-stream" : guessed;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * The bytes still available in the stream.
     */
    @Override
    public long getLength() {
        try {
            // available() can be less than the full length. An I/O error reports 0.
            return inputStream.available();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
