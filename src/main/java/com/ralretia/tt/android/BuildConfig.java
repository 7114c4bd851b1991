package com.ralretia.tt.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralretia.tt.androidPlayLink";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplayPlayLink";
  public static final int VERSION_CODE = 6472;
  public static final String VERSION_NAME = "2.7.2-6472-ceb1ea16";
  public static final String NBOSubscriberModeName = "802666";
  public static final Boolean NBOEnable = false;
  public static final Boolean disableCrashlytics = false;
}
