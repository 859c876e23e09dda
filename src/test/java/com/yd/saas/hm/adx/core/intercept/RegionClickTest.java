package com.yd.saas.hm.adx.core.intercept;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.yd.saas.hm.adx.enums.AdFormatEnum;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ClickableRegion;
import com.yd.saas.hm.adx.view.RegionClickView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegionClickTest {

    private int clicks;

    @Test
    public void tapCountsOnlyInsideThePercentRegion() {
        Context ctx = RuntimeEnvironment.getApplication();
        RegionClickView root = new RegionClickView(ctx, null);
        ViewStub stub = new ViewStub(ctx);
        root.addView(stub);
        // The region is in percent of the view. On 200 px, a tap at 60 (30 %) falls inside it and
        // one at 150 (75 %) falls outside.
        InterceptViewConfig cfg = new InterceptViewConfig.Builder()
                .interactionType(0)
                .interactionCommonViewStub(stub)
                .regionClickView(root)
                .clickableRegion(new ClickableRegion(10, 10, 50, 50))
                .build();
        new InterceptViewControl(cfg).showInterceptView((v, x, y, z) -> clicks++);
        // The view needs a measured size before percentages can become pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 200);

        tap(root, 60, 60);
        assertEquals(1, clicks);
        tap(root, 150, 150);
        assertEquals(1, clicks);
    }

    @Test
    public void aServedHotAreaKeepsItsFractions() throws Exception {
        // Hot-area values keep their fractions (12.5, 50.5) and are not truncated to ints.
        AxNativeModel model = new AxNativeModel("r", AdFormatEnum.SPLASH, "u",
                new JSONObject("{\"full_click_list\": [12.5, 10, 50.5, 60]}"));
        assertEquals(12.5f, model.left, 0f);
        assertEquals(50.5f, model.right, 0f);
    }

    private static void tap(View v, float x, float y) {
        // A tap is a DOWN followed 10 ms later by an UP at the same point.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
