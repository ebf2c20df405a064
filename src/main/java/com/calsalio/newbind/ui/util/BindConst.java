/*
 * Keeps a shared, mutable set of bind type codes, seeded with the MAC, IMEI and ZIGBEE constants,
 * which callers can extend and query.
 */
package com.calsalio.newbind.ui.util;

import java.util.HashSet;
import java.util.Set;

public class BindConst {
    //配网类型 MAC
    public static final int BIND_TYPE_MAC = 6;
    //配网类型 IMEI
    public static final int BIND_TYPE_IMEI = 4;
    //配网类型 ZIGBEE
    public static final int BIND_TYPE_ZIGBEE = 8;

    static Set<Integer> bindTypes = new HashSet<>();

    static {
        bindTypes.add(BIND_TYPE_IMEI);
        bindTypes.add(BIND_TYPE_MAC);
        bindTypes.add(BIND_TYPE_ZIGBEE);
    }

    public static void addBindType(int type){
        bindTypes.add(type);
    }

    /**
     * Returns true for any code in the set, so types added through addBindType pass too, not only
     * 4, 6 and 8.
     */
    public static boolean isBindTypeMacOrIMEI(int type) {
        if(bindTypes.contains(type)){
            return true;
        }
        return (type == BIND_TYPE_MAC || type == BIND_TYPE_IMEI)||type ==BIND_TYPE_ZIGBEE;
    }
}
