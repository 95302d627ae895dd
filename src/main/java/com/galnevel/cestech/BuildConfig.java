package com.galnevel.cestech;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galnevel.cestech";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "storeBundle";
  public static final int VERSION_CODE = 178;
  public static final String VERSION_NAME = "12.1.0";
  public static final String POINTR_CLIENT_ID = "YOUR_POINTR_CLIENT_ID";
  public static final String POINTR_LICENSE_KEY = "YOUR_POINTR_LICENSE_KEY";
  public static final String POINTR_BASE_URL = "https://venue-api.example/";
}
