package com.obverio.team;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "secure.stable.free.vpn";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.120-playStore";
  public static final int VERSION_CODE = 39;
}
