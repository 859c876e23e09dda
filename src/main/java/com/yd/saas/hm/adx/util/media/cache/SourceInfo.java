package com.yd.saas.hm.adx.util.media.cache;

/**
 * 视频源信息：地址、长度、类型
 */
public class SourceInfo {

    public final String url;
    /**
     * Immutable. All fields are set once in the constructor.
     */
    public final long length;
    public final String mime;

    public SourceInfo(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }
}
