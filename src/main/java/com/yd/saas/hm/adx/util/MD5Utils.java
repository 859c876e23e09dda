package com.yd.saas.hm.adx.util;

import java.security.MessageDigest;

/**
 * MD5 摘要：32位小写十六进制，用作文件名和键
 */
public class MD5Utils {

    public static String getMD5str(String input) {
        try {
            // Any exception, including one from a null input, returns "" instead of a hash.
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte unsigned with its leading zero, so -1 gives "ff". 16
                // bytes give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
