/*
 * Holds the callbacks and settings for joining a device hotspot and then the user's router.
 * Subclasses implement four callbacks. The base class keeps a timeout, a threshold of failed
 * hotspot checks (default 15) and two trigger flags. WiFiHelperImpl reads the threshold and one
 * flag so that onConnDeviceApTimeout fires at most once per connect pass, and WiFiHelper clears
 * that flag after each pass.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.callback;

import android.content.Context;

/**
 * Aps模块回调接口
 */
public abstract class NetWorkConnectListener {

    private int     timeout             = 10;

    private boolean isTimeoutTrigger    = false;

    /**
     * Set true by WiFiHelperImpl right after onConnDeviceApTimeout fires, and reset to false by
     * WiFiHelper when the connect step ends, so the callback can fire again on the next connect
     * pass.
     */
    private boolean isconnApCountTrigger = false;
    /**
     * 连接AP次数
     */
    private int     connApCount         = 15;
    /**
     * 超时
     */
    public abstract void onNetworkConnTimeout(Context context);

    /**
     * 网络连接成功
     */
    public abstract void onNetworkConnected(Context context);

    /**
     * 连接设备AP超过connApCount次，但是结果还是不成功，
     */
    public abstract boolean onConnDeviceApTimeout(Context context, String params);

    /**
     * 设备配置完毕，收到设备WIFI连接成功，开始连接用户设置WIFI热点
     */
    public abstract void onDeviceConfigComplete(Context context);

    public NetWorkConnectListener() {
    }

    public NetWorkConnectListener(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets both values at once; the no-argument form keeps 10 for timeout and 15 for connApCount.
     */
    public NetWorkConnectListener(int timeout, int connApCount) {
        this.timeout = timeout;
        this.connApCount = connApCount;
    }

    public boolean isTimeoutTrigger() {
        return isTimeoutTrigger;
    }

    public void setTimeoutTrigger(boolean isTimeoutTrigger) {
        this.isTimeoutTrigger = isTimeoutTrigger;
    }

    public boolean isconnApCountTrigger() {
        return isconnApCountTrigger;
    }

    public void setIsconnApCountTrigger(boolean connApCountTrigger) {
        this.isconnApCountTrigger = connApCountTrigger;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getConnApCount() {
        return connApCount;
    }

    public void setConnApCount(int connApCount) {
        this.connApCount = connApCount;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
