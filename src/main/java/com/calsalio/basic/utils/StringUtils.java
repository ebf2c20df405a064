package com.calsalio.basic.utils;

public class StringUtils {

    /**
     * Null, empty or only whitespace.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Null, empty, or the text "null".
     */
    public static boolean isNull(String s) {
        return s == null || s.length() == 0 || "null".equalsIgnoreCase(s.trim());
    }
}
