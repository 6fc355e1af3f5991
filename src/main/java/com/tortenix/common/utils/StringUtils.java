/*
 * Blank checks and lenient int parsing.
 */
package com.tortenix.common.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static int toInt(String str) {
        return toInt(str, 0);
    }

    public static int toInt(String str, int defValue) {
        try {
            // Any failure, such as null, "4.2" or overflow, returns defValue; " 42 " gives 42
            // after trimming.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
