// Stand-in for the mediation host: Base64 through android.util.Base64.
package com.yd.saas.hm.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Base64Utils {

    public static String encode(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static byte[] decode(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }

    /** decodes to UTF-8 text */
    public static String decodeStr(String input) {
        return new String(decode(input), StandardCharsets.UTF_8);
    }
}
