package com.calsalio.h5.sdk.utils;

/**
 * Switches of the H5 SDK.
 */
public class H5Variable {
    /** When on, plug folders carry the user id and the services fetch the user first. */
    public static boolean testForH5DownWithUserId = false;
}
