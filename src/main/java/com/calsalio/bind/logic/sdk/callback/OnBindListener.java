/*
 * Receives a bind run's progress, its step states, and then either the bound DeviceBean or a
 * failure message.
 */
package com.calsalio.bind.logic.sdk.callback;

import com.calsalio.basic.model.DeviceBean;

/**
 * Bind progress and result (main thread).
 */
public interface OnBindListener {
    void onBindProgress(int progress);

    void onBindSucess(DeviceBean device);

    void onBindFailed(String msg);

    void onBindState(int step, String msg);
}
