package com.yd.saas.hm.adx.ad.nativead.interfaces;

/**
 * 原生广告 下载过程监听
 */
public interface NativeAdDownloadListener {

    /**
     * 下载开始
     */
    void onStart();
    /**
     * 下载取消
     */
    void onCancel();
    /**
     * 下载中
     * percent: 0-100
     */
    void onProgress(int percent,long transfered,long total);
    /**
     * 下载失败
     * @param msg
     */
    void onError(String msg);

    /**
     * Called when the download completes, with the local path of the downloaded file.
     */
    void onFinish(String filePath);
}
