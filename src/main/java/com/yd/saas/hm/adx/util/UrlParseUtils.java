/*
 * Fills click-tracking URL templates from a ClickTouchBean. replaceClick substitutes timing, ad
 * size, touch-coordinate and interaction macros, then sensor macros only for shake or twist
 * interactions. Any macro it does not handle is left in the string as is.
 */
package com.yd.saas.hm.adx.util;

import android.text.TextUtils;

import com.yd.saas.hm.adx.model.ClickTouchBean;

/**
 * 种子模板  宏类型替换
 */
public class UrlParseUtils {

    /**
     * mClickTouchBean must not be null because every step reads from it. str may be null or empty,
     * in which case each replace returns it unchanged.
     */
    public static String replaceClick(String str, ClickTouchBean mClickTouchBean) {
        String mStr = str;
        // The two current-time macros read the clock separately, so the millisecond and second
        // values can come from slightly different instants.
        mStr = replace(mStr, "__TMS__", System.currentTimeMillis());//当前时间的毫秒数
        mStr = replace(mStr, "__TS__", System.currentTimeMillis() / 1000);//当前时间的秒数
        mStr = replace(mStr, "__UP_TMS__", mClickTouchBean.getUser_up_time_millisecond());//用户手指抬起时间的毫秒数
        mStr = replace(mStr, "__UP_TS__", mClickTouchBean.getUser_up_time_second());// 用户手指抬起时间的秒数
        mStr = replace(mStr, "__DOWN_TS__", mClickTouchBean.getUser_down_time_second());//用户手指按下时间的秒数
        mStr = replace(mStr, "__DOWN_TMS__", mClickTouchBean.getUser_down_time_millisecond());//用户手指按下时间的毫秒数

        mStr = replace(mStr, "__AD_WIDTH__", mClickTouchBean.getAdWidth());//广告宽px
        mStr = replace(mStr, "__AD_HEIGHT__", mClickTouchBean.getAdHeight());//广告高px
        // A coordinate equal to -999 is written as an empty string, so "x=__DOWN_X__" becomes
        // "x=", while 120 gives "x=120".
        mStr = replace(mStr, "__DOWN_X__", mClickTouchBean.getCb_down_x() == -999 ? "" : mClickTouchBean.getCb_down_x());//手指按下点击X坐标点
        mStr = replace(mStr, "__DOWN_Y__", mClickTouchBean.getCb_down_y() == -999 ? "" : mClickTouchBean.getCb_down_y());//手指按下点击Y坐标点
        mStr = replace(mStr, "__UP_X__", mClickTouchBean.getCb_up_x() == -999 ? "" : mClickTouchBean.getCb_up_x());//手指抬起点击X坐标点

        mStr = replace(mStr, "__UP_Y__", mClickTouchBean.getCb_up_y() == -999 ? "" : mClickTouchBean.getCb_up_y());//手指抬起点击Y坐标点
        mStr = replace(mStr, "__A_DOWN_X__", mClickTouchBean.getCb_adown_x() == -999 ? "" : mClickTouchBean.getCb_adown_x());//上报时当前的按下的点击坐标
        mStr = replace(mStr, "__A_DOWN_Y__", mClickTouchBean.getCb_adown_y() == -999 ? "" : mClickTouchBean.getCb_adown_y());//上报时当前的按下的点击坐标
        mStr = replace(mStr, "__A_UP_X__", mClickTouchBean.getCb_aup_x() == -999 ? "" : mClickTouchBean.getCb_aup_x());// 上报时当前的抬起的点击坐标
        mStr = replace(mStr, "__A_UP_Y__", mClickTouchBean.getCb_aup_y() == -999 ? "" : mClickTouchBean.getCb_aup_y());//上报时当前的抬起的点击坐标

        //滑动信息
        mStr = replace(mStr, "__SLD__", mClickTouchBean.getInteractionType());
        // Acceleration peaks are filled only for shake interactions; for any other type these
        // three macros stay in the output unreplaced.
        if (mClickTouchBean.getInteractionType() == ClickTouchBean.SLD_SHAKE) {
            mStr = replace(mStr, "__X_MAX_ACC__", mClickTouchBean.getX_max_ccc());//物理传感器的x轴加速度的峰值
            mStr = replace(mStr, "__Y_MAX_ACC__", mClickTouchBean.getY_max_ccc());//物理传感器的y轴加速度的峰值
            mStr = replace(mStr, "__Z_MAX_ACC__", mClickTouchBean.getZ_max_ccc());//物理传感器的z轴加速度的峰值
        }

        // Turn values are likewise filled only for twist interactions and otherwise stay as
        // literal macros.
        if (mClickTouchBean.getInteractionType() == ClickTouchBean.SLD_TWIST) {
            mStr = replace(mStr, "__TURN_X__", mClickTouchBean.getTurn_x());
            mStr = replace(mStr, "__TURN_Y__", mClickTouchBean.getTurn_y());
            mStr = replace(mStr, "__TURN_Z__", mClickTouchBean.getTurn_z());
            mStr = replace(mStr, "__TURN_TMS__", mClickTouchBean.getTurn_tms());
        }
        return mStr;
    }

    private static String replace(String strUrl, String str, Object inData) {
        String mStr = strUrl;
        if (!TextUtils.isEmpty(strUrl) && !TextUtils.isEmpty(str)) {
            // replaceAll reads the macro as a regular expression. The macro names use only letters
            // and underscores, so they match literally and every occurrence is replaced. inData
            // must be non-null because its toString is called.
            mStr = strUrl.replaceAll(str, inData.toString());
        }
        return mStr;
    }
}
