package com.yd.saas.hm.adx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yd.saas.hm.adx.util.Dips;

/**
 * 自动跳转倒计时卡片（图标 + 标题 + 剩余秒数），倒计时结束回调一次并隐藏。
 * show / pause / resume 需保持 public，ShellCompat 通过反射调用。
 */
public class SlideCountdownView extends LinearLayout {

    public interface CountDownCallback {
        void onCountDownEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AxImageView iconView;
    private final TextView titleView;
    private final TextView timeView;
    private CountDownCallback callback;
    private long remainMs;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Skips a tick that runs after running was cleared.
            if (!running) return;
            // Every tick takes a full 1000 ms, even after a shorter wait. For example, 2500 ms
            // shows 3s, 2s, then 1s, and the last 500 ms tick ends the countdown.
            remainMs -= 1000;
            if (remainMs <= 0) {
                // 倒计时结束：先隐藏（之后不再触发），再回调一次
                CountDownCallback cb = callback;
                hide();
                if (cb != null) cb.onCountDownEnd();
                return;
            }
            updateTime();
            handler.postDelayed(this, Math.min(1000, remainMs));
        }
    };

    public SlideCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Dips.dipsToIntPixels(8);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(Dips.asFloatPixels(8));
        setBackground(bg);
        int iconSize = Dips.dipsToIntPixels(32);
        iconView = new AxImageView(context, null);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        titleView = newText(context);
        LayoutParams titleLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        titleLp.leftMargin = pad;
        addView(titleView, titleLp);
        timeView = newText(context);
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    private static TextView newText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(13);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    /**
     * @param countTime   倒计时时长（毫秒）
     * @param displayMode 是否显示倒计时卡片：0 不显示（仍计时并回调），其他显示
     */
    public void show(String icon, String title, int countTime, int displayMode, CountDownCallback cb) {
        // Drops any pending tick so two countdowns never run together.
        handler.removeCallbacks(tick);
        callback = cb;
        remainMs = countTime;
        if (!TextUtils.isEmpty(icon)) {
            iconView.displayImage(icon);
        }
        titleView.setText(title == null ? "" : title);
        updateTime();
        setVisibility(displayMode == 0 ? GONE : VISIBLE);
        running = true;
        // A zero or negative time is clamped to no delay and ends on the first tick.
        handler.postDelayed(tick, Math.min(1000, Math.max(remainMs, 0)));
    }

    public void show(String icon, String title, int countTime, CountDownCallback cb) {
        show(icon, title, countTime, 1, cb);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        // Does nothing while running, before any show, or after the countdown has ended or been
        // hidden, since the latter two clear callback.
        if (running || callback == null) return;
        running = true;
        handler.postDelayed(tick, Math.min(1000, Math.max(remainMs, 0)));
    }

    public void hide() {
        running = false;
        callback = null;
        handler.removeCallbacks(tick);
        setVisibility(GONE);
    }

    private void updateTime() {
        // Rounds up, so 1500 ms shows 2s and 1 ms still shows 1s.
        long seconds = (remainMs + 999) / 1000;
        timeView.setText(seconds + "s 后自动打开");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending tick so no callback runs while detached.
        handler.removeCallbacks(tick);
    }
}
