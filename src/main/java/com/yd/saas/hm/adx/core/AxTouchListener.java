/*
 * Records where and when an ad view is touched into one ClickTouchBean, which impression and click
 * reports read. Screen (raw) and view-relative positions are kept for both down and up. Returning
 * false leaves the touch to the view's own handlers, so clicks still fire.
 */
package com.yd.saas.hm.adx.core;

import android.view.MotionEvent;
import android.view.View;

import com.yd.saas.hm.adx.model.ClickTouchBean;

/**
 * Click touch listener
 */
public class AxTouchListener implements View.OnTouchListener {
    private ClickTouchBean mClickTouchBean;

    public AxTouchListener() {
        mClickTouchBean = new ClickTouchBean();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mClickTouchBean.setCb_down_x((int) motionEvent.getRawX());
                mClickTouchBean.setCb_down_y((int) motionEvent.getRawY());
                mClickTouchBean.setCb_adown_x((int) motionEvent.getX());
                mClickTouchBean.setCb_adown_y((int) motionEvent.getY());
                // The down time is set only while still zero, so it keeps the first press; later
                // presses update the coordinates but not the time.
                if (mClickTouchBean.getUser_down_time_millisecond() == 0) {
                    long mCurrentTimeMillis = System.currentTimeMillis();
                    long mCurrentTimeSecond = mCurrentTimeMillis / 1000;
                    mClickTouchBean.setUser_down_time_second(mCurrentTimeSecond);
                    mClickTouchBean.setUser_down_time_millisecond(mCurrentTimeMillis);
                }
                break;
            case MotionEvent.ACTION_UP:
                mClickTouchBean.setCb_aup_x((int) motionEvent.getX());
                mClickTouchBean.setCb_aup_y((int) motionEvent.getY());
                mClickTouchBean.setCb_up_x((int) motionEvent.getRawX());
                mClickTouchBean.setCb_up_y((int) motionEvent.getRawY());
                // The up time is overwritten on each release. Seconds are millis / 1000 truncated,
                // e.g. 12345 ms gives 12 s.
                long mCurrentTimeMillis = System.currentTimeMillis();
                long mCurrentTimeSecond = mCurrentTimeMillis / 1000;
                mClickTouchBean.setUser_up_time_millisecond(mCurrentTimeMillis);
                mClickTouchBean.setUser_up_time_second(mCurrentTimeSecond);
                break;
        }
        return false;
    }

    public ClickTouchBean getClickTouchBean() {
        return mClickTouchBean;
    }
}
