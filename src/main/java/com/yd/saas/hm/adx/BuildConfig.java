package com.yd.saas.hm.adx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.yd.saas.hm.adx";
  public static final String BUILD_TYPE = "release";
  public static final int ADX_VERSION_CODE = 26072700;
  public static final String ADX_VERSION_NAME = "2.0.34";
}
