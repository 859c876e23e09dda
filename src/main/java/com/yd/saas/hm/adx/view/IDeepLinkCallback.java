package com.yd.saas.hm.adx.view;

/**
 * 深度链接跳转结果回调。
 */
public interface IDeepLinkCallback {

    /** 跳转前弹出询问框 */
    void onAskDialog();

    /** 跳转成功，time 为跳转耗时（毫秒） */
    void onDeepLinkJumpSuccess(long time);

    /** 跳转失败 */
    void onDeepLinkJumpFail(String errMsg);
}
