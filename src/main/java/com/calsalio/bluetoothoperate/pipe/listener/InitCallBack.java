package com.calsalio.bluetoothoperate.pipe.listener;

import com.calsalio.bluetoothoperate.pipe.Pipe;

/**
 * Result of configuring a pipe on a connected GATT.
 */
public interface InitCallBack {
    void onInitSuccess(Pipe pipe);

    void onInitFail(String msg);
}
