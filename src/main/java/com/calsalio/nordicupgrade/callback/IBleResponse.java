/*
 * Callbacks through which one DFU preparation task reports its start, progress, failure and
 * finish.
 */
package com.calsalio.nordicupgrade.callback;

import com.calsalio.nordicupgrade.bean.BleMessage;

/**
 * Reports of one DFU preparation task.
 */
public interface IBleResponse {
    void onFailMessage(BleMessage bleMessage);

    void onStartMessage(BleMessage bleMessage);

    void onFinishMessage(BleMessage bleMessage);

    void onProgressMessage(BleMessage bleMessage);
}
