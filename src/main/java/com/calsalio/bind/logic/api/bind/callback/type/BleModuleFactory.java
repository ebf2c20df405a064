/*
 * Contract for a BLE module: initBle stores the device to look for and where discovery events go;
 * connect later reports the chosen device's link result.
 */
package com.calsalio.bind.logic.api.bind.callback.type;

import android.content.Context;

import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;

/**
 * A BLE module: scans, then connects to the chosen device.
 */
public interface BleModuleFactory<T> extends BaseFactory {
    /**
     * Declares Exception, so callers must handle a failed setup.
     */
    boolean initBle(T device, IDeviceDiscover<T> callback, Context context) throws Exception;

    void connect(IBindStatusCallback<T> callback, T device);
}
