package com.calsalio.h5.sdk.callback;

/**
 * Answer of a BLE data request of the page.
 */
public interface IH5BleCallBack {
    void onSucess(String s);

    void onFailed(String s);
}
