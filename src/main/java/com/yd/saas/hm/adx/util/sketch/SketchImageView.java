package com.yd.saas.hm.adx.util.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import com.yd.saas.hm.adx.util.AXHandler;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.sketch.request.CancelCause;
import com.yd.saas.hm.adx.util.sketch.request.DisplayListener;
import com.yd.saas.hm.adx.util.sketch.request.FailedCause;
import com.yd.saas.hm.adx.util.sketch.request.ImageFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 显示网络图片的 ImageView：后台线程下载、解码，主线程显示并回调 {@link DisplayListener}。
 * 先查内存缓存，再查磁盘缓存，最后走网络。交出去的 Bitmap 不会被回收。
 */
public class SketchImageView extends ImageView {
    private static final String TAG = "Sketch";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    // 内存缓存按 Bitmap 占用的字节数计算，最多用可用内存的 1/8
    private static final LruCache<String, LoadedImage> MEMORY_CACHE =
            new LruCache<String, LoadedImage>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, LoadedImage value) {
                    // Counted in bytes, matching the byte-based max size above.
                    return value.bitmap.getByteCount();
                }
            };
    /**
     * Three download threads shared by all views.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private DisplayListener displayListener;
    // 进行中的请求；被新请求替换后，旧请求的结果丢弃
    private Object currentRequest;
    private ImageShape imageShape = ImageShape.RECT;
    private float imageShapeCornerRadius;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 回调时取当前的监听，设为 null 后不再回调
     */
    public void setDisplayListener(DisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setImageShape(ImageShape imageShape) {
        this.imageShape = imageShape;
        invalidate();
    }

    /**
     * @param radius 圆角半径，单位 px，配合 {@link ImageShape#ROUNDED_RECT} 使用
     */
    public void setImageShapeCornerRadius(float radius) {
        this.imageShapeCornerRadius = radius;
        invalidate();
    }

    /**
     * 在主线程调用；会替换这个 View 上还没完成的请求
     */
    public void displayImage(final String uri) {
        // Cancel is reported only for a network or disk load still in flight. A memory-cache hit
        // leaves nothing to cancel.
        if (currentRequest != null) {
            currentRequest = null;
            if (displayListener != null) {
                displayListener.onCanceled(CancelCause.BE_REPLACED);
            }
        }
        if (displayListener != null) {
            displayListener.onStarted();
        }
        if (TextUtils.isEmpty(uri)) {
            // An empty uri fails at once, after onStarted, without a background task.
            onLoaded(null, null, FailedCause.URI_NULL_OR_EMPTY);
            return;
        }
        LoadedImage cached = MEMORY_CACHE.get(uri);
        if (cached != null) {
            // A memory hit completes inside this call, before displayImage returns.
            onLoaded(cached, ImageFrom.MEMORY_CACHE, null);
            return;
        }
        final Object request = new Object();
        currentRequest = request;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // May be null. The disk read and write below both accept a null file and skip the
                // disk.
                final File diskFile = SketchManager.getDiskCacheFile(uri);
                ImageFrom from = ImageFrom.DISK_CACHE;
                byte[] data = readDiskCache(diskFile);
                if (data == null) {
                    from = ImageFrom.NETWORK;
                    try {
                        data = download(uri);
                    } catch (Exception e) {
                        LogUtils.w("图片下载失败: " + uri, e);
                        deliver(request, null, null, FailedCause.DOWNLOAD_FAIL);
                        return;
                    }
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoded at full size with no sampling.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap == null) {
                    LogUtils.w("图片解码失败: " + uri);
                    deliver(request, null, null, FailedCause.DECODE_FAIL);
                    return;
                }
                // 只缓存能解码的数据
                if (from == ImageFrom.NETWORK) {
                    // A disk hit is not written again.
                    writeDiskCache(diskFile, data);
                }
                LoadedImage image = new LoadedImage(bitmap, options.outMimeType);
                // Cached even if this view has since moved on, so a later request for the same uri
                // hits memory.
                MEMORY_CACHE.put(uri, image);
                if (SketchManager.isDebug()) {
                    LogUtils.d(TAG, "loaded from " + from + ": " + uri);
                }
                deliver(request, image, from, null);
            }
        });
    }

    private void deliver(final Object request, final LoadedImage image, final ImageFrom from, final FailedCause cause) {
        AXHandler.postMain(new Runnable() {
            @Override
            public void run() {
                // A result for a replaced request is dropped silently. onCanceled was already sent
                // when it was replaced.
                if (currentRequest != request) {
                    return;
                }
                // Cleared so the next displayImage does not report a cancel.
                currentRequest = null;
                onLoaded(image, from, cause);
            }
        });
    }

    private void onLoaded(LoadedImage image, ImageFrom from, FailedCause cause) {
        if (image != null) {
            // On failure the previous image stays in the view.
            setImageBitmap(image.bitmap);
            if (displayListener != null) {
                displayListener.onCompleted(image.bitmap, from, image.mimeType);
            }
        } else if (displayListener != null) {
            displayListener.onFailed(cause);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0 or less draws unclipped, even for ROUNDED_RECT.
        if (imageShape != ImageShape.ROUNDED_RECT || imageShapeCornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Rebuilt on every draw, so a size change is picked up.
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, imageShapeCornerRadius, imageShapeCornerRadius, Path.Direction.CW);
        // Save and restore keep the clip from affecting later drawing on this canvas.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    private static byte[] download(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int code = connection.getResponseCode();
            // Only 200 is accepted, so other codes fall back to DOWNLOAD_FAIL.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readDiskCache(File file) {
        // A missing file returns null, which sends the load to the network.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            LogUtils.w("读取图片缓存失败: " + file, e);
            return null;
        }
    }

    private static void writeDiskCache(File file, byte[] data) {
        if (file == null) {
            return;
        }
        // 先写临时文件再改名，避免留下不完整的缓存；同一地址可能有多个线程同时写
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            LogUtils.w("写入图片缓存失败: " + file, e);
            tmp.delete();
            return;
        }
        // If the rename fails, the temp file is removed and the next load downloads again.
        if (!tmp.renameTo(file)) {
            tmp.delete();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public enum ImageShape {
        RECT,
        ROUNDED_RECT,
    }

    private static class LoadedImage {
        final Bitmap bitmap;
        final String mimeType;

        LoadedImage(Bitmap bitmap, String mimeType) {
            this.bitmap = bitmap;
            this.mimeType = mimeType;
        }
    }
}
