package com.yd.saas.hm.adx.core.intercept;

import android.view.View;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** 可见性取值定义 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({View.VISIBLE, View.INVISIBLE, View.GONE})
public @interface Visibility {}
