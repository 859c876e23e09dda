package com.yd.saas.hm.adx.ad;

import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for a native ad: the caller supplies a container and a listener that receives show,
 * click and close events.
 */
public interface NativeAd {
    /**
     * 设置广告交互监听器
     * @param container 广告容器视图
     * @param listener 广告交互监听器
     */
    void setInteractionListener(ViewGroup container, AdInteractionListener listener);

    /**
     * 获取广告视图
     * @return 广告视图
     */
    View getView();

    /**
     * 广告交互监听器
     */
    interface AdInteractionListener {
        void onAdShow();
        void onAdClicked();
        void onAdClose();
    }
}
