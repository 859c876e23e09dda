/*
 * Holds the placeholder value returned when a device value cannot be read, plus a version string.
 */
package com.velmera.adx.core.risk.utils;

public class RiskConstants {
    /**
     * 未知字段
     */
    public static final String UNKNOWN = "$unknown";

    public final static String VERSION = "0.5.1";
}
