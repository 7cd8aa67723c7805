package com.pax.poslinklib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pax.poslinklib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "androidAar";
  public static final int VERSION_CODE = 100139;
  public static final String VERSION_NAME = "1.05.0120201215";
}
