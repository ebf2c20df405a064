package com.calsalio.basic.utils;

/**
 * Input patterns; the mobile pattern may be replaced by the one the server sends.
 */
public class Validator {

    public static String REGEX_MOBILE = "^1[3-9]\\d{9}$";
}
