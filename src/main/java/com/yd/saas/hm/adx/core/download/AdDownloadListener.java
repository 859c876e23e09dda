package com.yd.saas.hm.adx.core.download;

import com.yd.saas.hm.adx.model.DownloadBean;

/**
 * 广告下载/安装回调，全部在主线程回调。
 * <p>
 * 错误码：1 用户取消下载弹窗，2 下载失败，3 安装失败。
 */
public interface AdDownloadListener {

    void onDownloadStart(DownloadBean bean);

    void onDownloadProgress(DownloadBean bean, int progress, long downloadedBytes, long totalBytes);

    void onDownloadComplete(DownloadBean bean, String filePath);

    void onInstallStart(DownloadBean bean);

    void onInstallComplete(DownloadBean bean, String packageName);

    /**
     * errorCode is one of the three codes listed above; message carries the detail.
     */
    void onError(DownloadBean bean, int errorCode, String message);

    void onCancel(DownloadBean bean);
}
