package cn.zalvivio.smart.utils;

/**
 * Time zone of the app's bind request.
 */
public class TimeUtils {

    /** The phone's offset from UTC in minutes, as the bind SDK sends it. */
    public static String getTimeZone() {
        return com.calsalio.bind.util.TimeUtils.getTimeZoneDiff();
    }
}
