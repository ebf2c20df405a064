package com.calsalio.bind.logic.api.bind.callback;

/**
 * Scan callback of a bind factory (BindFactory.startScan).
 */
public interface OnScanCallBack<T> extends IDeviceDiscover<T> {
}
