package com.yd.saas.hm.adx.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 原生广告容器
 * <p>
 * The media layer puts the self-rendered ad views into this container. The ad counts as shown
 * the first time the container is attached, its window is visible and it is shown; the show
 * listener then fires once.
 */
public class AxNativeAdContainer extends FrameLayout {

    private Runnable onShowListener;
    private boolean hasShown = false;
    // Set from the window visibility callbacks, which also run right after attach.
    private boolean isWindowVisible = false;

    public AxNativeAdContainer(Context context) {
        super(context);
    }

    /**
     * 设置曝光回调。A container that is already on screen fires it right away.
     */
    void setOnShowListener(Runnable onShowListener) {
        this.onShowListener = onShowListener;
        checkShow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkShow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both clear the flag. hasShown is never reset, so hiding and showing
        // the window again does not fire a second time.
        isWindowVisible = visibility == VISIBLE;
        checkShow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkShow();
    }

    // 检查是否触发曝光
    private void checkShow() {
        // All five conditions must hold together. hasShown is set before the listener runs, so a
        // re-entrant checkShow from inside the callback cannot fire it twice.
        if (hasShown || onShowListener == null || !isAttachedToWindow() || !isShown() || !isWindowVisible) {
            return;
        }
        hasShown = true;
        onShowListener.run();
    }
}
