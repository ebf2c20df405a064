package com.calsalio.h5.sdk.callback;

/**
 * What a BLE screen answers to the page's BLE requests.
 */
public interface IGetBleDataInterface {
    void getBLETimeData(IH5BleCallBack bleCallBack);

    void setBLETimeData(IH5BleCallBack bleCallBack);

    void getBLERealTimeData(IH5BleCallBack bleCallBack);

    void getBLEHistoryData(IH5BleHistroyCallBack h5BleHistroyCallBack);

    void clearBleHistroyDate();
}
