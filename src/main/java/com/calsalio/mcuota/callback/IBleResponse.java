package com.calsalio.mcuota.callback;

import com.calsalio.mcuota.bean.BleMessage;

/**
 * Reports of one MCU update task.
 */
public interface IBleResponse {
    void onFailed(BleMessage msg);

    void onProgress(BleMessage msg);

    void onFinish(BleMessage msg);
}
