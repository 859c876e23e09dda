package com.yd.saas.hm.adx.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 摇一摇动画视图：绘制左右摇摆的手机，并把传感器的摇一摇结果交给回调。
 */
public class ShakeHandView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private IMotionDelegate motionDelegate;
    private IMotionDelegate.ShakeCallback shakeCallback;
    private ObjectAnimator animator;

    public ShakeHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registration happens once both the delegate and the callback are set, in either order.
     * Setting either again registers again, which replaces the earlier listener.
     */
    public void setMotionDelegate(IMotionDelegate delegate) {
        this.motionDelegate = delegate;
        register();
    }

    /**
     * 设置摇一摇回调；需先设置 MotionDelegate 才会开始检测
     */
    public void setShakeCallback(IMotionDelegate.ShakeCallback callback) {
        this.shakeCallback = callback;
        register();
    }

    private void register() {
        if (motionDelegate != null && shakeCallback != null) {
            motionDelegate.registerShakeListener(shakeCallback);
        }
    }

    /**
     * 停止动画并注销传感器监听
     */
    public void stopShake() {
        // Rotation is reset so a stopped view is left upright. Both the delegate and the callback
        // are cleared, so detection needs both set again.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setRotation(0f);
        if (motionDelegate != null) {
            motionDelegate.release();
            motionDelegate = null;
        }
        shakeCallback = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only one animator runs at a time. It swings 0, -20, 20, -20, 0 degrees every 1.2 s, and
        // stopShake clears it so the next attach starts a fresh one.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, -20f, 20f, -20f, 0f);
            animator.setDuration(1200L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // As in TwistView, leaving the window ends detection.
        stopShake();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // A phone outline with a screen, centred in the view.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The phone is 40% of the width and 70% of the height. The screen inside it is 30% by 50%.
        rect.set(w * 0.3f, h * 0.15f, w * 0.7f, h * 0.85f);
        canvas.drawRoundRect(rect, w * 0.08f, w * 0.08f, paint);
        paint.setColor(Color.DKGRAY);
        rect.set(w * 0.35f, h * 0.22f, w * 0.65f, h * 0.72f);
        canvas.drawRect(rect, paint);
    }
}
