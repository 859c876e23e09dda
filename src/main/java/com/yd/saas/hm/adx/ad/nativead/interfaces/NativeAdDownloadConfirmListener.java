package com.yd.saas.hm.adx.ad.nativead.interfaces;

/**
 * 原生广告下载确认弹窗监听
 */
public interface NativeAdDownloadConfirmListener {
    /**
     * 取消
     */
    void onCancel();

    /**
     * 确定
     */
    void onConfirm();

    /**
     * 失败报错
     */
    void onError();
}
