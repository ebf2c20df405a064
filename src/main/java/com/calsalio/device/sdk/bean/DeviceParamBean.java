/*
 * Public mutable fields; by default every data kind is on and interval is 0, which selects the
 * default.
 */
package com.calsalio.device.sdk.bean;

/**
 * WiFi 设备控制参数：轮询间隔（毫秒，<=0 用默认值）及支持的数据种类
 */
public class DeviceParamBean {
    public long interval;
    public boolean supportConfig = true;
    public boolean supportRun = true;
    public boolean supportError = true;
    public boolean supportUdp = true;
}
