package com.calsalio.library.bind.ui;

import android.app.Activity;

import com.calsalio.library.bind.ui.inter.OnDevBindListener;

/**
 * T is the result type reported through OnDevBindListener. E is the extra data, which only
 * startDevBindToWiFiUI takes.
 */
public interface IBindUIService<T, E> {

    /**
     * 开始设备绑定（带真实世界设备添加），此目前用于普通设备的绑定。
     *
     * @param context
     * @param listener
     */
    void startDevBind(Activity context, OnDevBindListener<T> listener);


    /**
     * 开始设备绑定动画引导页面，此目前用于setting设备智能硬件提供连接wiFi设备的绑定页。此过程中不发生增加设备。
     *
     * @param context
     * @param data
     * @param listener
     */
    void startDevBindToWiFiUI(Activity context, E data, OnDevBindListener<T> listener);

    /**
     * 仅仅开始设备绑定（不增加设备到真实世界），此目前用于普通设备内增加子设备的绑定页。
     *
     * @param context
     * @param listener
     */
    void startDevSimpleBind(Activity context, OnDevBindListener<T> listener);


}
