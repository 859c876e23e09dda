package com.yd.saas.hm.adx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yd.saas.hm.adx.util.Dips;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.sketch.SketchImageView;

/**
 * 顶部仿系统通知：图标 + 标题 + 描述，show 后展示 durationMs 毫秒，结束时自动隐藏并回调。
 */
public class TopNotifyView extends LinearLayout {

    private final AxImageView icon;
    private final TextView title;
    private final TextView desc;
    private CountDownCallback callback;
    /**
     * callback is copied first because hide clears it, so the callback runs at most once per show.
     */
    private final Runnable endTask = () -> {
        CountDownCallback cb = callback;
        hide();
        if (cb != null) {
            cb.onCountDownEnd();
        }
    };

    public TopNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Dips.dipsToIntPixels(10);
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Dips.asFloatPixels(12));
        setBackground(bg);

        icon = new AxImageView(context, null);
        int size = Dips.dipsToIntPixels(40);
        LayoutParams iconLp = new LayoutParams(size, size);
        iconLp.rightMargin = pad;
        addView(icon, iconLp);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = newText(context, 15, Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        desc = newText(context, 13, Color.DKGRAY);
        texts.addView(title);
        texts.addView(desc);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private static TextView newText(Context context, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    /**
     * 展示通知，durationMs 后隐藏并回调 onCountDownEnd；再次调用重新计时
     */
    public void show(String iconUrl, String titleText, String descText, int durationMs, CountDownCallback cb) {
        // Removing the pending end task restarts the timer instead of stacking a second one.
        removeCallbacks(endTask);
        this.callback = cb;
        title.setText(titleText);
        desc.setText(descText);
        // With an empty url the previous icon stays shown.
        if (!StringUtils.isEmpty(iconUrl)) {
            icon.setImageShape(SketchImageView.ImageShape.ROUNDED_RECT);
            icon.setImageShapeCornerRadius(Dips.asFloatPixels(8));
            icon.displayImage(iconUrl);
        }
        setVisibility(View.VISIBLE);
        // Slides down 80 dp into place over 300 ms.
        TranslateAnimation enter = new TranslateAnimation(0, 0, -Dips.asFloatPixels(80), 0);
        enter.setDuration(300L);
        startAnimation(enter);
        postDelayed(endTask, durationMs);
    }

    /**
     * 停止计时并隐藏，保留占位
     */
    public void hide() {
        removeCallbacks(endTask);
        callback = null;
        // Stops an enter animation still running. Because callback is cleared, a notice hidden
        // early never reports its end.
        clearAnimation();
        setVisibility(View.INVISIBLE);
    }

    public interface CountDownCallback {
        void onCountDownEnd();
    }
}
