package com.tortenix.zrqdoctor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tortenix.zrqdoctor";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "doctor_common";
    public static final int VERSION_CODE = 30;
    public static final String VERSION_NAME = "V1.30";
    public static final String APP_KEY = "30001";
}
