package com.ixdalio.meteo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixdalio.meteoxxl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wnpAapi21Google";
  public static final int VERSION_CODE = 465;
  public static final String VERSION_NAME = "1.20.6.21";
  // Fields from product flavor: wnp
  public static final String FLAVOR_country = "wnp";
  // Fields from product flavor: aapi21
  public static final String FLAVOR_aapi = "aapi21";
  public static final int STORE = 0;
  // Fields from product flavor: google
  public static final String FLAVOR_store = "google";
}
