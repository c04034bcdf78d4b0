package com.zalrorix.workshop;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalrorix.workshop";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.0.2.2";
  public static final boolean IS_DEVELOPER_VERSION = true;
}
