/*
 * Shared base for the limo ad adapters. It resolves an application context and reads typed values
 * out of the mediation parameter bundle, tolerating null bundles, missing keys and loosely typed
 * values.
 */
package com.yd.saas.hm.platform.limo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.yd.saas.hm.media.VelmeraConfig;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.adapter.VelmeraAdapterBase;

public class  LMBaseAdapter extends VelmeraAdapterBase {
    /**
     * Set by subclasses during a load (the interstitial adapter fills all three); this class never
     * reads them.
     */
    public Context mContext;
    public boolean isBidding;
    public String mSpaceId;

    public LMBaseAdapter(Logger logger) {
        super(logger);
    }

    public Context getContext(Activity activity) {
        return activity != null ? activity.getApplicationContext() : getApplicationContext();
    }

    /**
     * Tri-state mute read. It returns null when the bundle is null or lacks the key, so callers
     * can skip setting mute; otherwise it parses like getBoolean with false as the default.
     */
    public static Boolean getMutedOrNull(Bundle bundle) {
        if (!isValidKey(VelmeraConfig.KEY.IS_MUTED,bundle)) {
            return null;
        }
        return getBoolean(VelmeraConfig.KEY.IS_MUTED, false,bundle);
    }

    private static boolean isValidKey(final String KEY,Bundle bundle) {
        return !TextUtils.isEmpty(KEY) && bundle != null && bundle.containsKey(KEY);
    }


    /**
     * Accepts a Boolean, or a Number truncated to int and true when non-zero, so 0.5 reads false.
     * A String counts as true only for "true" or "1" in any case, so "yes" gives false. A null
     * value or any other type yields DEFAULT_VALUE.
     */
    public static boolean getBoolean(final String KEY, final boolean DEFAULT_VALUE, Bundle bundle) {
        if (!isValidKey(KEY,bundle)) {
            return DEFAULT_VALUE;
        }

        final Object object = bundle.get(KEY);
        if (object instanceof Boolean) {
            return (boolean) object;
        } else if (object instanceof Number) {
            return ((Number) object).intValue() != 0;
        } else if (object instanceof String) {
            String string = (String) object;
            return string.equalsIgnoreCase("true") || string.equalsIgnoreCase("1");
        } else {
            return DEFAULT_VALUE;
        }
    }

    /**
     * Returns the request_url string, or null when the bundle or the key is missing.
     */
    public static String getRequestUrl(Bundle bundle) {
        if (bundle != null) {
            return bundle.getString("request_url");
        } else {
            return null;
        }
    }
}
