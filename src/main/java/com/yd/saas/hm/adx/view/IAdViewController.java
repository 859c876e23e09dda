package com.yd.saas.hm.adx.view;

import android.view.View;

import java.util.List;

/**
 * 广告视图与数据处理之间的控制接口：触摸记录、上报、跳转与销毁。
 */
public interface IAdViewController {

    void bindViewTouchListener(View view);

    boolean parseShowType();

    boolean parseShowType(IDeepLinkCallback deepLinkCallback);

    /**
     * AbstractAxView passes the int shake peaks here just before reportClick, so the click report
     * can use them.
     */
    void setClickAcceleration(float x_max_ccc, float y_max_ccc, float z_max_ccc);

    void reportImp(List<String> imp_trackers, View adViewContent);

    void reportClick(List<String> click_trackers, View adViewContent);

    void onViewDestroy();
}
