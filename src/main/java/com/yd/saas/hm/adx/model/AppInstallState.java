/*
 * Lists download and install states, each carrying a public int code. The codes grow in tens along
 * the flow, and the two failure states sit at 25 and 45, between their neighbouring states.
 */
package com.yd.saas.hm.adx.model;

/**
 * APP安装相关状态定义
 */
public enum AppInstallState {
    /**
     * 未知
     */
    UNKNOWN(0),
    /**
     * 未下载
     */
    NOT_DOWNLOADED(10),

    /**
     * 下载中
     */
    DOWNLOADING(20),

    /**
     * 下载失败
     */
    DOWNLOAD_FAILED(25),

    /**
     * 已下载
     */
    DOWNLOADED(30),

    /**
     * 安装中
     */
    INSTALLING(40),

    /**
     * 安装失败
     */
    INSTALL_FAILED(45),

    /**
     * 已安装
     */
    INSTALLED(50),

    /**
     * 已打开
     */
    OPENED(60);

    public final int code;

    AppInstallState(int code) {
        this.code = code;
    }
}
