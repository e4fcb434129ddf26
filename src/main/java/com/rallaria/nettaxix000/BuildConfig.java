package com.rallaria.nettaxix000;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rallaria.nettaxix042";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "conf042";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "16.07.10.1";

  //  FIELDS
  public static final String KLIE = "042" + "172";
}
