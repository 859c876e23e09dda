package com.yd.saas.hm.adx.util.deeplink;

import android.app.Activity;

/**
 * 深度链接检测策略接口
 * 
 * 负责判断深度链接是否成功跳转到目标应用
 * 不同策略提供不同的检测方式：生命周期监听、轮询检测、厂商适配等
 */
public interface DeeplinkDetectStrategy {

    /**
     * 策略类型常量
     */
    int TYPE_POLLING = 0;           // 轮询检测
    /**
     * This is the DeeplinkConfig default. The factory also treats any value outside 0–3 as this
     * type.
     */
    int TYPE_LIFECYCLE = 1;         // 生命周期监听
    int TYPE_VENDOR = 2;            // 厂商适配
    int TYPE_COMBINED = 3;          // 轮询 + 生命周期组合

    /**
     * 开始检测
     * 
     * @param activity 当前Activity
     * @param deepUrl 深度链接URL
     * @param config 配置信息
     * @param callback 检测结果回调
     */
    void startDetection(Activity activity, String deepUrl, 
                       DeeplinkConfig config, DetectCallback callback);

    /**
     * 停止检测
     * 清理所有资源
     */
    void stopDetection();

    /**
     * 获取策略类型
     */
    int getType();

    /**
     * 检测结果回调
     */
    interface DetectCallback {
        /**
         * 检测成功（跳转到目标应用）
         * @param stayTime 在App停留时间（毫秒）
         */
        void onSuccess(long stayTime);

        /**
         * 检测失败（未跳转或跳转失败）
         * @param errorCode 错误码
         */
        void onFailure(String errorCode);

        /**
         * 弹出询问框（部分ROM会弹窗询问用户）
         */
        void onAskDialog();
    }
}
