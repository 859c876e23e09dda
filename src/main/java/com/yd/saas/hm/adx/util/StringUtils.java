package com.yd.saas.hm.adx.util;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 与 Integer.parseInt 一样，无法解析时抛出 NumberFormatException
     */
    public static int str2int(String s) {
        // Surrounding spaces are trimmed, so " 42 " gives 42. A null string throws
        // NullPointerException.
        return Integer.parseInt(s.trim());
    }

    /**
     * 无法解析时返回 0
     */
    public static double str2double(String s) {
        try {
            // Null input also returns 0, because the NullPointerException is caught.
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
