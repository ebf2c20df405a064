/*
 * Declares a hybrid binder for devices of type T: setters take the router's SSID and password,
 * init takes the device, a discovery callback, a context and a router object and may throw,
 * switchRouter reports to a bind-status callback, and release ends the work.
 */
package com.calsalio.bind.logic.api.bind.modules.hybird;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;

/**
 * Smartlink and AP at once; isAp tells which one found the device.
 */
public interface HybirdModuleFactory<T> extends BaseFactory {
    void setSSID(String ssid);

    void setSSIDPassword(String password);

    boolean init(T device, IDeviceDiscover<T> callback, Context context, Object router) throws Exception;

    void switchRouter(IBindStatusCallback<T> callback, T device);

    void release();

    boolean isAp();
}
