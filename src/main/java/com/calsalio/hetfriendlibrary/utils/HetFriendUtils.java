package com.calsalio.hetfriendlibrary.utils;

/**
 * Helpers of the friend screens.
 */
public class HetFriendUtils {

    /**
     * The device ids joined by commas, e.g. {"a","b"} gives "a,b"; null or empty gives "".
     */
    public static String multiDeviceFormat(String[] deviceIds) {
        StringBuilder sb = new StringBuilder();
        if (deviceIds != null) {
            for (String id : deviceIds) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }
}
