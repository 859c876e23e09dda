package com.yd.saas.hm.adx.util.http.download;

import com.yd.saas.hm.adx.util.http.Headers;

/**
 * Download callbacks, called on the main thread. Each one gets the what id the download was
 * added with.
 */
public interface DownloadListener {

    /**
     * The server answered and writing starts.
     *
     * @param isResume        whether the download continues a partial file.
     * @param rangeSize       bytes already on disk when resuming, else 0.
     * @param responseHeaders {@link Headers} of the response.
     * @param allCount        total file length, or 0 when the server does not tell it.
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * Called each time the percentage changes; only when the total length is known.
     *
     * @param progress  0 to 100.
     * @param fileCount bytes on disk so far.
     * @param allCount  total file length.
     */
    void onProgress(int what, int progress, long fileCount, long allCount);

    /**
     * @param filePath absolute path of the finished file.
     */
    void onFinish(int what, String filePath);

    /**
     * Called for a connection failure, a status other than 200 or 206, a bad Content-Length, a
     * failed rename or a write error. The temp file is kept.
     */
    void onDownloadError(int what, Exception exception);

    /**
     * The request was cancelled while downloading; the partial file stays for a later resume.
     */
    void onCancel(int what);
}
