package com.yd.saas.hm.adx.util.http.download;

import com.yd.saas.hm.adx.util.http.Connection;
import com.yd.saas.hm.adx.util.http.Headers;
import com.yd.saas.hm.adx.util.http.HttpConnection;
import com.yd.saas.hm.adx.util.http.PosterHandler;
import com.yd.saas.hm.adx.util.http.tools.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads on its worker threads and delivers the callbacks on the main thread.
 */
public class DownloadQueue {

    // 未完成的文件先写到 fileName + TEMP_SUFFIX，完成后改名
    private static final String TEMP_SUFFIX = ".tmp";

    private final ExecutorService mExecutor;
    private final PosterHandler mPoster = new PosterHandler();

    public DownloadQueue(int threadSize) {
        // Fixed pool: downloads beyond threadSize wait in order, and the threads are never shut
        // down.
        mExecutor = Executors.newFixedThreadPool(threadSize);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        mExecutor.execute(() -> download(what, request, listener));
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) {
        final File file = new File(request.getFileFolder(), request.getFileName());
        File tempFile = new File(request.getFileFolder(), request.getFileName() + TEMP_SUFFIX);
        // isDeleteOld removes only the finished file. The .tmp file stays, so a range download can
        // still resume from it. Without isDeleteOld, an existing file is reported through onFinish
        // with no request and no onStart.
        if (request.isDeleteOld()) {
            file.delete();
        } else if (file.exists()) {
            mPoster.post(() -> listener.onFinish(what, file.getAbsolutePath()));
            return;
        }
        long rangeSize = 0;
        if (request.isRange() && tempFile.exists()) {
            rangeSize = tempFile.length();
            // setHeader replaces any earlier Range, so re-adding the same request resends the
            // current temp length.
            request.setHeader("Range", "bytes=" + rangeSize + "-");
        }

        Connection connection = HttpConnection.getConnection(request);
        OutputStream outputStream = null;
        try {
            // Rethrown so that connection failures reach onDownloadError like every other error.
            if (connection.exception() != null) throw connection.exception();
            final Headers responseHeaders = connection.responseHeaders();
            int responseCode = responseHeaders.getResponseCode();
            // 206 续传；200 表示服务器不支持续传，从头写
            final boolean isResume = responseCode == HttpURLConnection.HTTP_PARTIAL;
            if (!isResume) {
                if (responseCode != HttpURLConnection.HTTP_OK) throw new IOException("Server responded " + responseCode);
                rangeSize = 0;
            }
            String contentLength = responseHeaders.getValue("Content-Length");
            // The total is bytes already on disk plus the body length. For example, 400 on disk
            // and a 206 with Content-Length 600 give 1000. With no Content-Length the total is 0
            // and no progress is posted.
            final long allCount = contentLength == null ? 0 : rangeSize + Long.parseLong(contentLength.trim());
            final long startSize = rangeSize;
            mPoster.post(() -> listener.onStart(what, isResume, startSize, responseHeaders, allCount));

            tempFile.getParentFile().mkdirs();
            // Appends only when resuming; a 200 truncates the old temp file.
            outputStream = new FileOutputStream(tempFile, isResume);
            InputStream inputStream = connection.serverStream();
            byte[] buffer = new byte[8192];
            long fileCount = rangeSize;
            int lastProgress = -1;
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                // Checked after each read, so the chunk just read is not written. The temp file
                // stays for a later resume.
                if (request.isCanceled()) {
                    mPoster.post(() -> listener.onCancel(what));
                    return;
                }
                outputStream.write(buffer, 0, len);
                fileCount += len;
                if (allCount > 0) {
                    // For example, 650 of 1000 gives 65. A post happens only when the whole
                    // percentage changes, so there are at most 101 progress posts.
                    final int progress = (int) (fileCount * 100 / allCount);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long count = fileCount;
                        mPoster.post(() -> listener.onProgress(what, progress, count, allCount));
                    }
                }
            }
            // Closed before the rename so that every byte is on disk. The finished name appears
            // only after a complete download.
            outputStream.close();
            if (!tempFile.renameTo(file)) {
                throw new IOException("Can not rename " + tempFile + " to " + file);
            }
            mPoster.post(() -> listener.onFinish(what, file.getAbsolutePath()));
        } catch (final Exception e) {
            mPoster.post(() -> listener.onDownloadError(what, e));
        } finally {
            // Closed on every path, including cancel and error.
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(connection);
        }
    }
}
