package com.mivalio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gokada.userapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tookan_deliver";
  public static final int VERSION_CODE = 5000514;
  public static final String VERSION_NAME = "5.1.4";
  public static final String PAYMENT_BASE_URL = "https://api.example/";
  public static final int ANDROID_DEVICE_TYPE = 16440;
  public static final String BUSINESS_VERTICAL = "Other";
  public static final String GOKADA_MAP_BASE_URL = "https://maps.example/";
  public static final boolean IS_UNIVERSAL = false;
  public static final String S3_BUCKET = "tookan";
}
