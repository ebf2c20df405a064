/*
 * Holds request parameter key names and the HTTP paths called by the bind module. Each path is
 * built once, when Path is first loaded, from "/" plus the version returned by
 * AppDelegate.getHttpVersion(). A version set after that point is therefore not reflected. Most
 * paths are non-final static fields and can be reassigned at runtime; DEVICETYPE_HOT_V1_PATH is
 * final. DEVICETYPE_PATH and DEVICETYPE_V1_PATH resolve to the same string.
 */
package com.calsalio.bind.util;

import com.calsalio.basic.AppDelegate;

/**
 * 常量类
 *
 */
public class Const {

    /***
     * 参数对
     *
     */
    public static class Param {

        /***
         * 参数
         *
         */
        public static final String _VERSION = "1.1";
        /**
         * Unlike _VERSION, which holds a value, this constant and the ones below are key names
         * used to label parameters.
         */
        public static final String VERSION = "version";
        public static final String PRODUCTID = "productId";
        public static final String DEVICEID = "deviceId";
        public static final String BINDCODE = "bindCode";
        public static final String DEVICECODE = "deviceCode";
        public static final String MAC = "mac";
        public static final String MACADDRESS = "macAddress";
        public static final String IMEI = "imei";
        public static final String DATAVERSION = "dataVersion";
        public static final String DEVICEIDENTIFIER = "deviceIdentifier";
        public static final String PROTOCOL = "protocol";
        public static final String BARCODE = "barCode";
        public static final String APPTYPE = "appType";
        public static final String DEVICETYPEID = "deviceTypeId";
        public static final String DEVICESUBTYPEID = "deviceSubtypeId";
        public static final String DEVICEBRANDID = "deviceBrandId";
        public static final String DEVICEPARAM = "deviceParam";
        public static final String BINDTYPE = "bindType";
        public static final String MACS = "macs";
        public static final String TIMEZONE = "timeZone";


    }

    /***
     * url path
     *
     */
    public static class Path {

        // 获取设备类型
        public static String DEVICETYPE_PATH = "/" + AppDelegate.getHttpVersion() + "/device/getDeviceType";

        // 获取设备类型和热门品牌
        public static String DEVICETYPE_HOT_PATH = "/" + AppDelegate.getHttpVersion() + "/device/getDeviceTypeAndHot";

        //判断是否In绑定列表
        public static String IS_BIND_V1_PATH = "/" + AppDelegate.getHttpVersion() + "/device/isBind";

        // 获取设备类型
        public static String DEVICETYPE_V1_PATH = "/" + AppDelegate.getHttpVersion() + "/device/getDeviceType";

        // 获取热门品牌
        public static final String DEVICETYPE_HOT_V1_PATH = "/" + AppDelegate.getHttpVersion() + "/device/hotDevice";

        // 获取设备子类型
        public static String DEVICESUBTYPE_PATH = "/" + AppDelegate.getHttpVersion() + "/device/product/list";

        // 获取绑定配置
        public static String GET_BIND_CONFIG_PATH = "/" + AppDelegate.getHttpVersion() + "/device/getBindConfig";

        // 绑定设备
        public static String BIND_PATH = "/" + AppDelegate.getHttpVersion() + "/device/bind";

        // 获取设备绑定状态
        public static String GET_BIND_STATE_PATH = "/" + AppDelegate.getHttpVersion() + "/device/getBindState";

        // 获取参数值
        public static String GET_BIND_HTML5_PATH = "/" + AppDelegate.getHttpVersion() + "/device/getParamValue";

        // 根据条码或者产品id获取产品信息
        public static String GET_BIND_PRODUCT_CODE_PATH = "/" + AppDelegate.getHttpVersion() + "/device/getProductByIdOrCode";

        // 通过mac去获取产品id
        public static String GET_GETPRODUCTIDBYMAC_PATH = "/" + AppDelegate.getHttpVersion() + "/device/getProductIdByMac";

        // 设置蓝牙版本
        public static String SET_BLE_VERSION_PATH = "/" + AppDelegate.getHttpVersion() + "/device/setBleVersion";

        // 获取用户信息
        public static String USER_INFO = "/" + AppDelegate.getHttpVersion() + "/user/get";

        /**
         * Like every path here, it is evaluated when the class loads; if getHttpVersion() returned
         * "v1", this would be "/v1/device/authDevice".
         */
        public static String GET_AUTHDEVICE_PATH = "/" + AppDelegate.getHttpVersion() + "/device/authDevice";

    }

}
