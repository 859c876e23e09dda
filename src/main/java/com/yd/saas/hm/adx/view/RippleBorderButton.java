package com.yd.saas.hm.adx.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.yd.saas.hm.adx.util.Dips;

/**
 * 点击交互按钮：半透明圆角底色，边框循环向外扩散淡出。
 */
public class RippleBorderButton extends TextView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator animator;
    private float ripple;

    public RippleBorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        fillPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Dips.asFloatPixels(2));
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * 调用方传入的字号已是像素值
     */
    @Override
    public void setTextSize(float sizePx) {
        // Every setTextSize(float) call on this button is taken as pixels, not sp.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on each attach and cancelled on detach, so a detached button runs
        // no animation.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            ripple = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is inset 6 dp so the border has room to grow. At ripple 0.5 the border sits 3
        // dp outside the fill, with alpha 127.
        float border = Dips.asFloatPixels(6);
        float grow = border * ripple;
        rect.set(border, border, getWidth() - border, getHeight() - border);
        // A radius of half the height gives fully rounded ends.
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, fillPaint);
        rect.inset(-grow, -grow);
        borderPaint.setAlpha((int) (255 * (1f - ripple)));
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, borderPaint);
        // Text is drawn last so it sits above the fill and the border.
        super.onDraw(canvas);
    }
}
