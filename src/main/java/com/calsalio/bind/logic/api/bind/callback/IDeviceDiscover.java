package com.calsalio.bind.logic.api.bind.callback;

import com.calsalio.bind.logic.api.bind.bean.ModuleType;

/**
 * What a module reports while it looks for devices.
 */
public interface IDeviceDiscover<T> {
    void onDiscover(T... devices);

    void onConnecting(ModuleType type);

    void onScanFinish();

    void onScanFailed(Throwable throwable);

    void onStartScan();
}
