/*
 * Throttles clicks app-wide with one static timestamp: a call passes only at least 1000 ms after
 * the previous call, accepted or refused, so rapid tapping stays refused.
 */
package com.calsalio.hetloginuisdk.utils;

/**
 * <des>
 *     防快速声明一个全局变量 时间
 * </des>
 */
public class FastClickUtils {
    private static long lastClickTime;

    private static final int MIN_CLICK_DELAY_TIME=1000;

    public static boolean isClickAvailable(){
        boolean flag=false;
        long cur=System.currentTimeMillis();
        if((cur-lastClickTime)>=MIN_CLICK_DELAY_TIME){
            flag=true;
        }
        lastClickTime=cur;
        return flag;
    }
}
