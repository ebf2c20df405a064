package com.calsalio.hetbleotasdk.manager;

import android.content.Context;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.model.OtaConfig;

/**
 * One way of updating a BLE device's firmware: init, prepare, startOta, then cancel or destroy.
 * getType tells the kinds apart (1 Nordic DFU, 2 MCU over the open-platform protocol).
 */
public interface IOtaManager {
    void init(Context context);

    void prepare(OtaConfig config);

    void startOta(IOtaProcedure procedure);

    void cancel();

    void destroy();

    int getType();
}
