package com.yd.saas.hm.adx.util.sketch.request;

/**
 * 图片显示取消的原因
 */
public enum CancelCause {
    // 同一个 View 又发起了新的显示请求
    BE_REPLACED,
}
