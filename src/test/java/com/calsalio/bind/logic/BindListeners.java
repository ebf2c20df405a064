/*
 * Records what a bind reports, so a test can poll done() until either a success or a failure has
 * arrived.
 */
package com.calsalio.bind.logic;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.sdk.callback.OnBindListener;

/**
 * Test helper: records what a bind reports.
 */
public class BindListeners implements OnBindListener {
    /**
     * Volatile so the polling test thread sees values written by callbacks running on other
     * threads.
     */
    public volatile DeviceBean bound;
    public volatile String failed;

    public boolean done() {
        return bound != null || failed != null;
    }

    @Override
    public void onBindProgress(int progress) {
    }

    @Override
    public void onBindSucess(DeviceBean device) {
        bound = device;
    }

    @Override
    public void onBindFailed(String msg) {
        failed = msg;
    }

    @Override
    public void onBindState(int step, String msg) {
    }
}
