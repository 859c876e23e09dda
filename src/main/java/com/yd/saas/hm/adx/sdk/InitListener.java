package com.yd.saas.hm.adx.sdk;

/**
 * SDK 初始化回调。
 */
public interface InitListener {

  /**
   * 初始化结果回调。
   *
   * @param success  是否初始化成功
   * @param errorMsg 失败时的错误信息（成功时为空字符串）
   */
  void initCallback(boolean success, String errorMsg);
}
