package com.yd.saas.hm.adx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.yd.saas.hm.adx.util.Dips;

/**
 * 区域点击容器：在百分比（0–100）区域内的点击回调 onClick，在手势区域内按下并滑动超过
 * gestureTriggerDistance（dp）回调 onGesture。只观察触摸事件，子 View 照常收到事件。
 */
public class RegionClickView extends FrameLayout {

    private Listener listener;
    private boolean enableClick;
    private float clickLeft, clickTop, clickRight, clickBottom;
    private boolean enableGesture;
    private float gestureLeft, gestureTop, gestureRight, gestureBottom;
    private int gestureTriggerDistance;

    private float downX, downY;
    private boolean childHandled;
    private boolean clickPending;
    private boolean gesturePending;

    public RegionClickView(Context context) {
        super(context);
    }

    public RegionClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRegionParams(boolean enableClick, float clickLeftPercent, float clickTopPercent,
                                float clickRightPercent, float clickBottomPercent,
                                boolean enableGesture, float gestureLeftPercent, float gestureTopPercent,
                                float gestureRightPercent, float gestureBottomPercent,
                                int gestureTriggerDistance) {
        this.enableClick = enableClick;
        this.clickLeft = clickLeftPercent;
        this.clickTop = clickTopPercent;
        this.clickRight = clickRightPercent;
        this.clickBottom = clickBottomPercent;
        this.enableGesture = enableGesture;
        this.gestureLeft = gestureLeftPercent;
        this.gestureTop = gestureTopPercent;
        this.gestureRight = gestureRightPercent;
        this.gestureBottom = gestureBottomPercent;
        this.gestureTriggerDistance = gestureTriggerDistance;
    }

    /**
     * Children get the event first through super. The region checks then use the same coordinates.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are read before the children see the event.
        float x = ev.getX();
        float y = ev.getY();
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                childHandled = handled;
                // Regions scale with the current size. For example, width 400 and clickLeft 25 put
                // the left edge at x = 100.
                clickPending = enableClick && inRegion(x, y, clickLeft, clickTop, clickRight, clickBottom);
                gesturePending = enableGesture && inRegion(x, y, gestureLeft, gestureTop, gestureRight, gestureBottom);
                // Claiming the down keeps the rest of the gesture coming to this view.
                return handled || clickPending || gesturePending;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                double distance = Math.hypot(dx, dy);
                // Moving past the system touch slop turns the touch into a drag, so no click fires
                // on up.
                if (distance > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    clickPending = false;
                }
                // Fires at most once per touch. The distance is in dp, converted to pixels, and
                // the deltas are measured from the down point.
                if (gesturePending && distance >= Dips.dipsToIntPixels(gestureTriggerDistance)) {
                    gesturePending = false;
                    if (listener != null) {
                        listener.onGesture(dx, dy);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap a child consumed (a button, for example) is the child's click only.
                if (clickPending && !childHandled && listener != null) {
                    listener.onClick();
                }
                clickPending = false;
                gesturePending = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                clickPending = false;
                gesturePending = false;
                break;
        }
        // Later events always report handled. Whether they reach this view at all depends on the
        // result returned for the down.
        return true;
    }

    /**
     * Edges are inclusive. Left and right are percentages of width; top and bottom are percentages
     * of height.
     */
    private boolean inRegion(float x, float y, float left, float top, float right, float bottom) {
        int w = getWidth();
        int h = getHeight();
        return x >= w * left / 100f && x <= w * right / 100f
                && y >= h * top / 100f && y <= h * bottom / 100f;
    }

    public interface Listener {
        void onClick();

        void onGesture(float deltaX, float deltaY);
    }
}
