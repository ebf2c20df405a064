/*
 * Holds three optional callbacks: scan failure, bind failure and scan results. scanFailed,
 * bindFailed and scanResult forward their argument to the matching callback and do nothing while
 * it is unset. Each setter replaces the stored callback, so only the last one registered receives
 * calls.
 */
package com.calsalio.bind.logic.sdk;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;

import rx.functions.Action1;

public class TestApi {
    Action1<Object> onScanFailedAction;

    Action1<Object> onBindFailedAction;

    Action1<DeviceProductBean[]> onScanResult;

    public void scanFailed(Object object){
        if(onScanFailedAction != null){
            onScanFailedAction.call(object);
        }
    }

    public void bindFailed(Object object){
        if(onBindFailedAction != null){
            onBindFailedAction.call(object);
        }
    }

    /**
     * The varargs arrive as one array, so a call with no products passes an empty array.
     */
    public void scanResult(DeviceProductBean...deviceProductBean){
        if(onScanResult != null){
            onScanResult.call(deviceProductBean);
        }
    }

    public void setOnScanFailedAction(Action1<Object> onScanFailedAction) {
        this.onScanFailedAction = onScanFailedAction;
    }

    public void setOnBindFailedAction(Action1<Object> onBindFailedAction) {
        this.onBindFailedAction = onBindFailedAction;
    }

    public void setOnScanResult(Action1<DeviceProductBean[]> onScanResult) {
        this.onScanResult = onScanResult;
    }
}
