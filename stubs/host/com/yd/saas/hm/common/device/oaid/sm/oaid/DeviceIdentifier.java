// Stand-in for the mediation host: device identifiers. Only a vendor's OAID service can give an
// OAID, and there is none here, so the OAID is empty.
package com.yd.saas.hm.common.device.oaid.sm.oaid;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdentifier {

    public static String getOAID(Context context) {
        return "";
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
