package com.yd.saas.hm.adx.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yd.saas.hm.adx.util.sketch.SketchImageView;

/**
 * 广告素材图片 View，布局中使用
 */
public class AxImageView extends SketchImageView {

    /**
     * Code also builds it with null attrs, for example SlideCountdownView and TopNotifyView.
     */
    public AxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
