package com.yd.saas.hm.adx.util;

import static org.junit.Assert.assertEquals;

import com.yd.saas.hm.adx.model.ClickTouchBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlParseUtilsTest {

    @Test
    public void replacesClickMacrosAndBlanksMissingCoordinates() {
        ClickTouchBean bean = new ClickTouchBean();
        bean.setAdWidth(320);
        bean.setCb_down_x(12);
        // -999 marks a missing coordinate, so the __UP_X__ macro is replaced with an empty value.
        bean.setCb_up_x(-999);
        bean.setInteractionType(ClickTouchBean.SLD_CLICK);
        // Only a shake interaction reads this value. With SLD_CLICK, __X_MAX_ACC__ stays as it is.
        bean.setX_max_ccc(7);

        String url = UrlParseUtils.replaceClick(
                "http://t/c?w=__AD_WIDTH__&dx=__DOWN_X__&ux=__UP_X__&s=__SLD__&acc=__X_MAX_ACC__", bean);

        // Sensor macros stay as they are unless the interaction is a shake.
        assertEquals("http://t/c?w=320&dx=12&ux=&s=1&acc=__X_MAX_ACC__", url);

        bean.setInteractionType(ClickTouchBean.SLD_SHAKE);
        assertEquals("acc=7", UrlParseUtils.replaceClick("acc=__X_MAX_ACC__", bean));
    }
}
