package com.payment.laundry;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.payment.laundry";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 25;

  public static final String VERSION_NAME = "1.0.0";
}
