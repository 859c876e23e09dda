package com.yd.saas.hm.adx.util.media.cache.sourcestorage;

import com.yd.saas.hm.adx.util.media.cache.SourceInfo;

/**
 * @Description: {@link SourceInfo} 存储器，支持获取/存储操作
 */
public interface SourceInfoStorage {

    /**
     * 获取 SourceInfo 对象，对应 {@link #put(String, SourceInfo)}
     *
     * @param url url 唯一适配符
     * @return url 对应的 SourceInfo
     */
    SourceInfo get(String url);

    /**
     * 存储 url 对应的 SourceInfo
     *
     * @param url        url 唯一适配符
     * @param sourceInfo sourceInfo 对应数据
     */
    void put(String url, SourceInfo sourceInfo);

    /**
     * 释放存储
     */
    void release();
}
