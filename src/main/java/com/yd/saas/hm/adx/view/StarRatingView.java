package com.yd.saas.hm.adx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 五星评分条（0-5 分，支持小数部分按比例填充）
 */
public class StarRatingView extends View {

    private static final int STAR_COUNT = 5;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(0xFFDDDDDD);
        fillPaint.setColor(0xFFFFB400);
    }

    public void setRating(float rating) {
        // Clamped to 0–5 so each star's fill fraction stays within one star.
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each star takes a square cell, the smaller of the height and a fifth of the width. For
        // example, 200×30 gives 30 px cells.
        float size = Math.min(getHeight(), getWidth() / (float) STAR_COUNT);
        if (size <= 0) return;
        buildStar(size / 2f);
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = i * size;
            canvas.save();
            canvas.translate(left + size / 2f, getHeight() / 2f);
            canvas.drawPath(star, emptyPaint);
            // The part of this star to fill. Rating 3.4 fills star index 3 to 40%; index 4 gets
            // -0.6, so it stays empty.
            float fill = Math.min(1f, rating - i);
            if (fill > 0) {
                canvas.clipRect(-size / 2f, -size / 2f, -size / 2f + size * fill, size / 2f);
                canvas.drawPath(star, fillPaint);
            }
            canvas.restore();
        }
    }

    private void buildStar(float r) {
        star.reset();
        // Ten points alternate between the outer radius and 0.45 of it, starting at the top.
        for (int k = 0; k < 10; k++) {
            double a = Math.PI / 5 * k - Math.PI / 2;
            float rr = (k % 2 == 0) ? r : r * 0.45f;
            float x = (float) (rr * Math.cos(a));
            float y = (float) (rr * Math.sin(a));
            if (k == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
    }
}
