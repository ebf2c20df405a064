/*
 * Groups constants for the device binding flow: module ids, the sequence of bind steps, and int
 * status codes. Each constant is a compile-time value, read in place with no state or behaviour.
 */
package com.calsalio.bind.util;

/**
 * 绑定部分 常量类
 *
 */
public class BindConst {

    /***
     * 模组类型 用来局域网相应TCP绑定连接用
     *
     */
    public static class ModuleId {
        public static final int MODILEID_HOT_AP = 9;
        public static final int MODILEID_HET_AP = 70;
    }

    /***
     * 绑定流程
     */
    public enum BindStep {SCAN, BIND, WAIT, EXIT}

    /***
     * 绑定状态码
     */
    public static class BindCode {

        // 失败统称
        public static final int FAILED = -1;
        // 绑定成功
        public static final int SUCESS = 0;
        // 参数为空
        public static final int NULLPOINT = 1;
        public static final int CASTERROR = 2;
        // 没有找到配网模组
        public static final int NOFOUND_MODULE = 3;
        // 超时
        public static final int TIMEOUT = 4;
        /**
         * Codes 5 to 11 continue the sequence after TIMEOUT. Each code is distinct, so a single
         * int can carry any status, with FAILED as the only negative value.
         */
        public static final int CONN_AP = 5;
        public static final int RE_CONN_AP = 6;
        public static final int CONN_AP_SUCESS = 7;
        public static final int CONN_ROUTER = 8;
        public static final int CONNECTED_ROUTER = 9;
        public static final int CONNECTED_INTERNET = 10;
        //重新连接路由器
        public static final int RE_CONN_ROUTER = 11;

    }

}
