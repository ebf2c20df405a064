/*
 * Serializable shape of a product's feature configuration, filled from the JSON string in
 * DigitalBean's value. DeviceControlDelegate reads the nested flags to choose which data to poll
 * and whether to use the local network.
 */
package com.calsalio.device.logic.bean;

import java.io.Serializable;

/**
 * 设备功能配置（服务器参数 getParamValue 的 value 字段，json）
 */
public class DeviceConfigBean implements Serializable {

    private DevicedataBean devicedata;
    /** 0 表示支持固件升级 */
    private int romupdate;

    public DevicedataBean getDevicedata() {
        return devicedata;
    }

    public void setDevicedata(DevicedataBean devicedata) {
        this.devicedata = devicedata;
    }

    public int getRomupdate() {
        return romupdate;
    }

    public void setRomupdate(int romupdate) {
        this.romupdate = romupdate;
    }

    /**
     * 0 表示有这类数据；datatype 1 表示只有大循环（云端）模式
     */
    public static class DevicedataBean implements Serializable {
        /**
         * Each of these flags uses 0 to mean the data exists. A field missing from the JSON keeps
         * the int default 0, so it also reads as present.
         */
        private int configdata;
        private int rundata;
        private int errordata;
        /**
         * DeviceControlDelegate turns UDP off only when this is exactly 1. Any other value, 0
         * included, keeps local sending allowed.
         */
        private int datatype;

        public int getConfigdata() {
            return configdata;
        }

        public void setConfigdata(int configdata) {
            this.configdata = configdata;
        }

        public int getRundata() {
            return rundata;
        }

        public void setRundata(int rundata) {
            this.rundata = rundata;
        }

        public int getErrordata() {
            return errordata;
        }

        public void setErrordata(int errordata) {
            this.errordata = errordata;
        }

        public int getDatatype() {
            return datatype;
        }

        public void setDatatype(int datatype) {
            this.datatype = datatype;
        }
    }
}
