package com.yd.saas.hm.adx.view;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 广告视图基类（不是 View）：上报、跳转与销毁都交给 IAdViewController。
 */
public abstract class AbstractAxView {

    protected Context context;
    protected IAdViewController controller;

    /**
     * The controller may be null. Every method then does nothing, and both parseShowType overloads
     * return false.
     */
    public AbstractAxView(Context context, IAdViewController controller) {
        this.context = context;
        this.controller = controller;
    }

    /**
     * 曝光上报，控制器保证只上报一次
     */
    protected void reportImp(List<String> impUrls, View view) {
        if (controller != null) {
            controller.reportImp(impUrls, view);
        }
    }

    /**
     * 点击上报，x/y/z 为摇一摇各轴峰值，先写入点击数据再上报
     */
    protected void reportClick(List<String> clickUrls, View view, int x, int y, int z) {
        if (controller != null) {
            controller.setClickAcceleration(x, y, z);
            controller.reportClick(clickUrls, view);
        }
    }

    protected boolean parseShowType() {
        return controller != null && controller.parseShowType();
    }

    /**
     * @return 深度链接广告时为 true
     */
    protected boolean parseShowType(IDeepLinkCallback deepLinkCallback) {
        return controller != null && controller.parseShowType(deepLinkCallback);
    }

    /**
     * 为交互视图绑定触摸记录；列表或其中的元素可能为 null
     */
    protected void bindViewTouchListener(List<View> views) {
        // A null list or a null controller binds nothing. Null entries are skipped without ending
        // the loop.
        if (views == null || controller == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                controller.bindViewTouchListener(view);
            }
        }
    }

    /**
     * Destruction is left to the controller. With no controller this does nothing.
     */
    public void onViewDestroy() {
        if (controller != null) {
            controller.onViewDestroy();
        }
    }
}
