package com.tortenix.zrqdoctor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name is the application ID, com.tortenix.zrqdoctor, plus a suffix.
         */
        public static final String JPUSH_MESSAGE="com.tortenix.zrqdoctor.permission.JPUSH_MESSAGE";
    }
}
