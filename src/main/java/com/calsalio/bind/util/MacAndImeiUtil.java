/*
 * Decides whether a bind type identifies a device by MAC or IMEI style codes, and checks the
 * length of such a code. The accepted types start as 4, 6 and 8, and addBindType can add more at
 * runtime through a static set shared by every caller.
 */
package com.calsalio.bind.util;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 兼容mac和imei类型  绑定的时候用
 *
 */
public class MacAndImeiUtil {

    /***
     * MAC地址或者IMEI
     */
    public static final int BIND_TYPE_IMEI = 4;
    public static final int BIND_TYPE_MAC = 6;
    public static final int BIND_TYPE_ZIGBEE = 8;

    static Set<Integer> bindTypes;
    static {
        bindTypes = new HashSet<>();
        bindTypes.add(BIND_TYPE_IMEI);
        bindTypes.add(BIND_TYPE_MAC);
        bindTypes.add(BIND_TYPE_ZIGBEE);
    }

    public static void addBindType(int bindType) {
        bindTypes.add(bindType);
    }

    /**
     * Returns true for 4, 6, 8 and any type added through addBindType; for example, 7 is false
     * unless it has been added.
     */
    public static boolean isBindTypeMacOrIMEI(int bindType) {
        if (bindTypes.contains(bindType)) {
            return true;
        }
        return (bindType == BIND_TYPE_MAC || bindType == BIND_TYPE_IMEI || bindType == BIND_TYPE_ZIGBEE);
    }

    /***
     * 12位是标准的MAC地址 15位标准的IMEI
     */
    public static boolean isMacAndImeiStr(String str) {

        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // Only the length is checked, not the characters: any 12 or 15 character string passes,
        // while a 17 character colon-separated MAC fails.
        return (str.length() == 12 || str.length() == 15);

    }
}
