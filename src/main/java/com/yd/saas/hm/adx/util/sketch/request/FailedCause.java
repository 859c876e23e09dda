package com.yd.saas.hm.adx.util.sketch.request;

/**
 * 图片显示失败的原因
 */
public enum FailedCause {
    // 地址为空
    URI_NULL_OR_EMPTY,
    // 下载失败
    DOWNLOAD_FAIL,
    // 解码失败，数据不是图片
    DECODE_FAIL,
}
