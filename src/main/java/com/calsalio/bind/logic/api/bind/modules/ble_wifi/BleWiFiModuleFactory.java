package com.calsalio.bind.logic.api.bind.modules.ble_wifi;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.bean.SSidInfoBean;

/**
 * A BLE module that hands the router to the device over GATT.
 */
public interface BleWiFiModuleFactory<T> extends BaseFactory {
    boolean initBle(T device, IDeviceDiscover<T> callback, Context context, SSidInfoBean router) throws Exception;

    void connect(IBindStatusCallback<T> callback, T device);
}
