package com.yd.saas.hm.adx.util.sketch.request;

import android.graphics.Bitmap;

/**
 * 图片显示监听，回调都在主线程
 */
public interface DisplayListener {

    void onStarted();

    /**
     * @param bitmap    已显示的图片，加载器不会回收它
     * @param imageFrom 图片来源
     * @param mimeType  图片类型，例如 image/png
     */
    void onCompleted(Bitmap bitmap, ImageFrom imageFrom, String mimeType);

    void onFailed(FailedCause failedCause);

    /**
     * BE_REPLACED is the only CancelCause value.
     */
    void onCanceled(CancelCause cancelCause);
}
