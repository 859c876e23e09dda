package com.yd.saas.hm.adx.enums;

/**
 * 展示的广告类型
 */
public enum ADType {
    /**
     * H5 is the only value, so any switch or valueOf over this type sees just that one.
     */
    H5
}
