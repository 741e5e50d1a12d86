package com.garnelix.harmonyhub;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garnelix.harmonyhub";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_non321";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "5.7.17";
}
