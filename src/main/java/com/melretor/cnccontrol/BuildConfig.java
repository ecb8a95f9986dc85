package com.melretor.cnccontrol;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.melretor.cnccontrol";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 4;

  public static final String VERSION_NAME = "1.0.3";

  public static final String CLOUD_LOGIN = "YOUR_CLOUD_LOGIN";

  public static final String CLOUD_PASSWORD = "YOUR_CLOUD_PASSWORD";

  public static final String CLOUD_URL = "https://cnc-cloud.example";
}
