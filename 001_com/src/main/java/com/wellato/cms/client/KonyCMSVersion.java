/*
 * Returns a fixed platform name, SDK version and SDK type through static getters; all three are
 * compile-time constants that nothing changes at runtime.
 */
package com.wellato.cms.client;

/**
 * Version number updation
 */
public class KonyCMSVersion {
	private final static String KONY_PLATFORM_TYPE = "android";
	private final static String KONY_SDK_VERSION = "8.4.134";
	private final static String KONY_SDK_TYPE = "android-native";
	public static String getPlatformType() {
		return KONY_PLATFORM_TYPE;
	}
	public static String getSdkVersion() {
		return KONY_SDK_VERSION;
	}
	public static String getSdkType() {
		return KONY_SDK_TYPE;
	}
}
