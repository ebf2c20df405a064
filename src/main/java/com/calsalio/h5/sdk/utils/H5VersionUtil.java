/*
 * Holds shared constants for H5 plugin upgrades: integer status codes in the range 1000 to 1006,
 * string keys, string plugin type codes, the app-side JS bridge version, and two server paths for
 * reading plugin versions. Only the two paths are computed; every other member is a literal.
 */
package com.calsalio.h5.sdk.utils;

import com.calsalio.basic.AppDelegate;

/**
 * H5升级版本管理
 */
public class H5VersionUtil {

    public static final int H5_PATH_FAILED_NO_PRODUCT = 1000;// 获取不到旧版下载地址
    public static final int H5_PATH_FAILED_GET_PATH = 1001;
    public static final int H5_PLUG_DOWNLOAD_FAILE = 1002;// 下载失败
    public static final int H5_PLUG_STASUS_PROGESS = 1002;// 获取下载进度
    public static final int H5_PLUG_STASUS_LOCAL_PATH = 1003;// 本地文件下载成功
    public static final int H5_PLUG_PATH_DEAL_FAILE = 1003; //解压失败
    public static final int H5_PLUG_STASUS_HAS_NEW_VERSION = 1004;// 有新版本
    public static final int H5_PLUG_NULLPOINT = 1004;// job内容为空
    public static final int H5_PLUG_STASUS_GET_ERROR = 1005;//获取版本失败
    public static final int H5_PLUG_STASUS_START = 1000;
    public static final int H5_PLUG_STASUS_FINISH = 1006;
    public static final String H5_PLUG_PATH_BEAN = "H5_PLUG_PATH_BEAN";
    public static final String H5_PLUG_INTENT_BEAN = "H5_PLUG_INTENT_BEAN";
    public static final String DEVICE_BEAN = "DEVICE_BEAN ";
    public static final String H5_PLUG_BEAN = "H5_PLUG_BEAN";
    public static final String H5_VIRTUAL_BEAN = "H5_VIRTUAL_BEAN";
    public static final String H5_DEVICE_PLUG_BEAN = "H5_DEVICE_PLUG_BEAN";
    /**
     * A dotted version value, unlike JS_BRIDGE_VERSION and APP_JS_BRIDGE_VERSION below, which each
     * hold their own name as a key string.
     */
    public static final String APP_JS_BRIDGE_VERSION_CODE = "2.0.0";//bridge 版本
    public static final String JS_BRIDGE_VERSION = "JS_BRIDGE_VERSION";
    public static final String APP_JS_BRIDGE_VERSION = "APP_JS_BRIDGE_VERSION";
    public static final String H5_VIRTUAL_VERSION = "H5_VIRTUAL_VERSION ";
    /**
     * Plugin type codes are strings such as "6", so compare them with equals rather than as
     * numbers.
     */
    public static final String PLUGIN_SDK = "6";  //插件类型
    public static final String H5_COM_SDK = "H5_COM_SDK";
    public static final String CURRENT_APP_SIGN = "CURRENT_APP_SIGN";
    public static final String APP_SIGN = "APP_SIGN";
    public static final String FORCE_UPGRADE="FORCE_UPGRADE";            //是否需要强制更新
    public static final String PLUGIN_H5 = "5";      //插件类型
    public static final String PLUGIN_VIRTUAL = "5";
    public static final String  H5_COMMON_SIZE = "H5_COMMON_SIZE";
    /**
     * Computed once, when the class is first initialized, from whatever
     * AppDelegate.getHttpVersion() returns at that moment; a return of "v1" yields
     * "/v1/app/cms/app/upgrade/get". Being non-final, it keeps that value unless some code assigns
     * it again.
     */
    public static String H5_GET_PATH ="/"+AppDelegate.getHttpVersion() +"/app/cms/app/upgrade/get";// 获取插件版本
    /**
     * Built the same way as H5_GET_PATH, so both paths share the version segment read at class
     * initialization.
     */
    public static String H5_GETLATEST_PATH = "/" +AppDelegate.getHttpVersion()+"/app/cms/app/upgrade/getLatestVersion";
    public static final String H5_PACK_PARAM_BEAN = "HH5_PACK_PARAM_BEAN= ";
    public static final String H5_PRODUCTID_SIZE = "H5_PRODUCTID_SIZE";             //当前产品下所有H5文件大小
    public static final String HAS_NEW_VERSION = "HAS_NEW_VERSION";             //当前产品对应的普通H5文件是否有新版本
    public static final String H5_PRODUCTID_URL = "H5_PRODUCTID_URL_DEV";
    public static final String H5_PRODUCTID_VERSION = "H5_PRODUCTID_VERSION";
    public static final String H5_PLUG_SERVICE_MSG = "H5_PLUG_SERVICE_MSG";//服务广播消息
    public static final String H5_PLUG_SERVICE_MSG_STATUES = "H5_PLUG_SERVICE_MSG_STATUES";//服务广播状态
    public static final String H5_PLUG_SERVICE_MSG_STATUES_DATA= "H5_PLUG_SERVICE_MSG_STATUES_DATA";//服务广播数据

}
