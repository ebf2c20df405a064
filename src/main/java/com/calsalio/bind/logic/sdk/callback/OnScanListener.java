package com.calsalio.bind.logic.sdk.callback;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;

/**
 * Scan progress and the devices found (main thread).
 */
public interface OnScanListener {
    void onScanProgress(int progress);

    void onScanFailed(String msg);

    void onUpdateScanList(DeviceProductBean... devices);
}
