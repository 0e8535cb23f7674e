package com.hcl.mock.location;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.hcl.mock.location";
  public static final String BUILD_TYPE = "debug";
}
