package com.yd.saas.hm.adx.util.sketch.request;

/**
 * 图片来源
 */
public enum ImageFrom {
    /**
     * The source passed to DisplayListener.onCompleted.
     */
    NETWORK,
    DISK_CACHE,
    MEMORY_CACHE,
}
