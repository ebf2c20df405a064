/*
 * Adapts a module-configuration engine to the IBindSDK scan and bind contract and reports progress
 * through the BindThreadSDK base class. scan starts a module scan, passes discovery, state and
 * failure events to the scan listener, and on a zero start code sets the tick interval and begins
 * scan progress. bind stops the scan configuration, starts module registration, and on a zero
 * start code begins bind progress. The progress hooks turn a full progress value into a TIMEOUT
 * failure. release tears down the base class and then the module engine.
 */
package com.calsalio.bind;

import android.app.Activity;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevBrandBean;
import com.calsalio.bind.bean.device.DevHotProductBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;
import com.calsalio.bind.ui.utils.ApFitManager;
import com.calsalio.bind.sdk.BindDataSDK;
import com.calsalio.bind.sdk.BindThreadSDK;
import com.calsalio.bind.sdk.ModuleConfigSDK;
import com.calsalio.bind.util.BindConst;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.library.bind.sdk.inter.OnBindListener;
import com.calsalio.library.bind.sdk.inter.OnScanListener;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

import rx.functions.Action1;

public class BindSDK extends BindThreadSDK implements IBindSDK<ModuleBean, ApiResult<DevAllBean>> {

    private OnScanListener onScanListener;
    private OnBindListener onBindListener;

    /**
     * Reset to false when a scan starts and when configuration fails, and set to true on
     * discovery; onScanProgress reads it to decide whether full progress means timeout.
     */
    private boolean isDevFound = false;
    private ModuleConfigSDK moduleConfigSDK;
    public BindSDK() {
        // Each instance owns a single ModuleConfigSDK, which scan, bind, the progress hooks and
        // release all share.
        moduleConfigSDK = new ModuleConfigSDK();
        ApFitManager.getInstance().getModels();
        Logc.i("##uu##clife.BindSDK.BindSDK");
    }

    public static void initDB() {
        // Registers the five device bean classes with AppDelegate; HeTBindSdkLifeCycle calls this
        // from its static block.
        AppDelegate.addModelClass(DevProductBean.class, DevBrandBean.class, DevTypeIdBean.class, DevHotProductBean.class ,DevAllBean.class);
    }

    @Override
    public void getDeviceList(final Action1<ApiResult<DevAllBean>> callback, Action1<Throwable> error) {
        // Passes both callbacks through to the BindDataSDK singleton unchanged.
        BindDataSDK.getInstance().getDeviceList(callback, error);
    }

    @Override
    public void scan(Activity activity, ModuleBean bindInfo, OnScanListener onScanCallBack) {
        this.onScanListener = onScanCallBack;
        // Cleared on each scan so a device found in an earlier scan cannot suppress this scan's
        // timeout.
        isDevFound = false;
        int state = moduleConfigSDK.onModuleScan(activity, bindInfo, new OnModuleConfigListener() {
            @Override
            public void onModuleDiscover(Object result) {
                isDevFound = true;
                // Reads the field, not the parameter, so if scan is called again these callbacks
                // reach the newer listener.
                if (onScanListener != null) {
                    onScanListener.onScanResult(result);
                }
            }

            @Override
            public void onModuleState(int stateCode, String des) {
                if (onScanListener != null) {
                    onScanListener.onScanState(stateCode, des);
                }
            }

            @Override
            public void onMuduleConfigFailed(int errCode, String errStr) {
                isDevFound = false;
                if (onScanListener != null) {
                    onScanListener.onScanFailed(errCode);
                }
            }

        });

        // A non-zero start code is reported to the caller as the failure code, the engine is
        // stopped, and no progress ticking starts.
        if (state != 0) {
            idle();
            if (onScanCallBack != null) {
                onScanCallBack.onScanFailed(state);
            }
            moduleConfigSDK.stopConfig();
        } else {
            // Ticking uses the interval the module engine supplies; scanForUi drives
            // onScanProgress.
            setInterval(moduleConfigSDK.getInterval());
            scanForUi();
        }
    }

    @Override
    public void bind(ModuleBean registerBean, final OnBindListener listener) {
        this.onBindListener = listener;
        // Any running scan configuration is stopped before registration starts.
        moduleConfigSDK.stopConfig();
        int state = moduleConfigSDK.onModuleBind(registerBean, new OnModuleRegisterListener() {
            @Override
            public void onRegisterSucess(Object result) {
                Logc.e("onRegisterSucess:" + result.toString());
                idle();
                if (listener != null) {
                    listener.onBindSucess(result);
                }
                moduleConfigSDK.release();
            }

            @Override
            public void onRegisterFailed(int errorCode, Throwable errorMsg) {
                Logc.e("onRegisterFailed:" + errorMsg.getMessage());
                // A zero error code only releases the engine: the listener is not called and idle
                // is not invoked.
                if (errorCode != 0) {
                    idle();
                    if (listener != null) {
                        listener.onBindFailed(errorCode);
                    }
                }
                moduleConfigSDK.release();
            }

            @Override
            public void onRegiterState(int state, String des) {
                if (listener != null) {
                    listener.onBindState(state, des);
                }
            }
        });

        // Same start-failure handling as scan: go idle, report the code, stop configuration.
        if (state != 0) {
            idle();
            if (listener != null) {
                listener.onBindFailed(state);
            }

            moduleConfigSDK.stopConfig();
        } else {
            // bindForUi drives onBindProgress until registration ends or times out.
            bindForUi();
        }
    }

    @Override
    protected void onScanProgress(float current, float total) {
        if (onScanListener != null) {
            onScanListener.onScanProgress(current, total);
            // Example: progress 60 of 60 with no onModuleDiscover reports TIMEOUT and stops
            // configuration; if a device was found, full progress adds nothing.
            if (current >= total && !isDevFound) {
                // timed out without finding a device
                onScanListener.onScanFailed(BindConst.BindCode.TIMEOUT);
                moduleConfigSDK.stopConfig();
            }
        }
    }

    @Override
    protected void onBindProgress(float current, float total) {
        if (onBindListener != null) {
            onBindListener.onBindProgress(current, total);
            // Reaching total always reports TIMEOUT and releases the engine; this hook does not
            // check whether registration already succeeded.
            if (current >= total) {
                // bind timed out
                onBindListener.onBindFailed(BindConst.BindCode.TIMEOUT);
                moduleConfigSDK.release();
            }
        }
    }

    @Override
    public void release() {
        // The base class is destroyed first, then the engine is released if it exists.
        destroy();
        if (moduleConfigSDK != null) {
            moduleConfigSDK.release();
        }
    }

}
