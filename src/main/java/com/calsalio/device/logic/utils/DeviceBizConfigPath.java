/*
 * Holds the relative HTTP paths of the device and user endpoints. Each path is built as "/" plus
 * the value of AppDelegate.getHttpVersion() plus a fixed suffix.
 */
package com.calsalio.device.logic.utils;

import com.calsalio.basic.AppDelegate;

/**
 * 设备相关接口路径
 */
public class DeviceBizConfigPath {
    /**
     * The fields are public static and not final, so they are computed once when DeviceControl is
     * first loaded. A version that changes afterwards is not picked up, and any caller can
     * overwrite a path.
     */
    public static class DeviceControl {
        /**
         * For example, if getHttpVersion() returned "v1", this would be "/v1/device/getBind". The
         * other fields follow the same pattern.
         */
        public static String GETBIND = "/" + AppDelegate.getHttpVersion() + "/device/getBind";// 获取绑定信息
        public static String GETPROTOCOLLISTBYPRODUCTID = "/" + AppDelegate.getHttpVersion() + "/device/protoManage/getProtocolListByProductId";// 协议
        // 协议设置
        public static String SETCONFIG = "/" + AppDelegate.getHttpVersion() + "/device/config/set";
        // 协议获取
        public static String GETCONFIG = "/" + AppDelegate.getHttpVersion() + "/device/config/get";
        // 设备信息获取
        public static String GETDEVICEINFO = "/" + AppDelegate.getHttpVersion() + "/device/getDeviceInfo";
        // 运行时数据
        public static String GETRUN = "/" + AppDelegate.getHttpVersion() + "/device/data/get";
        // 获取报错信息
        public static String GETERRORDATA = "/" + AppDelegate.getHttpVersion() + "/device/data/getErrorData";
        // 上传蓝牙数据
        public static String UPLOADBLEDATA = "/" + AppDelegate.getHttpVersion() + "/device/data/upload";
        // 自定义透传上传蓝牙数据
        public static String UPLOADBLEDATA2 = "/" + AppDelegate.getHttpVersion() + "/device/data/common/upload";
        // 获取设备授权列表
        public static String GETDEVICEAUTHUSER = "/" + AppDelegate.getHttpVersion() + "/device/auth/getDeviceAuthUser";
        // 通过账户查询用户信息
        public static String GETUSERBYACCOUNT = "/" + AppDelegate.getHttpVersion() + "/user/getUserByAccount";
        // 邀请用户
        public static String INVITE = "/" + AppDelegate.getHttpVersion() + "/device/auth/invite";
        // 删除用户
        public static String DEL = "/" + AppDelegate.getHttpVersion() + "/device/auth/del";
        // 获取设备参数值
        public static String GET_DIGITAL_PATH = "/" + AppDelegate.getHttpVersion() + "/device/getParamValue";


    }
}
