/*
 * Two static helpers: one decodes a hex string into bytes, the other moves a "yyyy-MM-dd HH:mm:ss"
 * timestamp forward by eight hours.
 */
package com.calsalio.device.logic.utils;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * Every two characters become one byte, and an odd trailing character is dropped. For example,
     * "0AFF" gives {10, -1}. Non-hex text throws NumberFormatException.
     */
    public static byte[] hexString2Bytes(String hexString) {
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int begin = i * 2;
            int end = begin + 2;
            result[i] = Integer.valueOf(hexString.substring(begin, end), 16).byteValue();

        }
        return result;
    }

    /**
     * The input is parsed and formatted in the default time zone, and 28,800,000 ms is added, so
     * 20:00:00 becomes 04:00:00 of the next day. If parsing fails, the input is returned
     * unchanged.
     */
    public static String addEightHour(String stringTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  //小写的mm表示的是分钟
        java.util.Calendar c = Calendar.getInstance();
        try {
            long rightTime = sdf.parse(stringTime).getTime();
            rightTime = rightTime + 8 * 60 * 60 * 1000;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            stringTime = sdf.format(new Date(rightTime));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return stringTime;
    }
}
