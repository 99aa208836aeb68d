package com.fentera.comi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.icomicohd.comi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_dev";
  public static final int VERSION_CODE = 1404;
  public static final String VERSION_NAME = "4.4.1404";
}
