package com.yd.saas.hm.adx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扭一扭视图：绘制扭动进度环，并把传感器的扭一扭结果交给回调。
 */
public class TwistView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /** 未指定时的灵敏度 */
    private float sensitivity = 1.0f;
    private float progress;
    private IMotionDelegate motionDelegate;

    public TwistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Read only when setTwistCallback registers. A change made afterwards needs another
     * registration to take effect.
     */
    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setMotionDelegate(IMotionDelegate delegate) {
        this.motionDelegate = delegate;
    }

    /**
     * 按当前灵敏度注册扭一扭监听，进度更新时重绘；需先设置 MotionDelegate
     */
    public void setTwistCallback(final IMotionDelegate.TwistCallback callback) {
        // Without a delegate the callback is dropped, not stored, so the delegate must be set
        // first.
        if (motionDelegate == null) {
            return;
        }
        motionDelegate.setTwistSensitivity(sensitivity);
        motionDelegate.registerTwistListener(new IMotionDelegate.TwistCallback() {
            @Override
            public void onTwistProgress(float p) {
                progress = p;
                // postInvalidate lets the redraw be requested from any thread.
                postInvalidate();
                if (callback != null) {
                    callback.onTwistProgress(p);
                }
            }

            @Override
            public void onTwistCompleted(int turnX, int turnY, int turnZ, int turnTms) {
                if (callback != null) {
                    callback.onTwistCompleted(turnX, turnY, turnZ, turnTms);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view owns the listener, so leaving the window ends detection.
        if (motionDelegate != null) {
            motionDelegate.release();
            motionDelegate = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is 8% of the width, and the ring is inset by it. A 100 px view draws an 8 px
        // stroke on the 8–92 box.
        float stroke = getWidth() * 0.08f;
        paint.setStrokeWidth(stroke);
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0x66FFFFFF);
        canvas.drawArc(rect, 0f, 360f, false, paint);
        paint.setColor(Color.WHITE);
        // The progress arc starts at the top. Progress 0.25 sweeps 90 degrees.
        canvas.drawArc(rect, -90f, 360f * progress, false, paint);
    }
}
