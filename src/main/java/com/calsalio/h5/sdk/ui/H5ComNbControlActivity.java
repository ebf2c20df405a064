/*
 * Hosts the H5 control page for Nb devices. A static launcher puts the parameter bean into an
 * Intent and starts this activity in a new task. initControlData then creates an NbControlDelegate
 * for deviceBean and starts it. Commands from the page pass through send to the delegate, and each
 * outcome is reported back as (0, 0) or (-1, -1). Device pushes arrive through onUpdateInView and
 * are forwarded to h5BridgeManager as config, run or error data, or as online state. The delegate
 * is released in onDestroy.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.device.logic.control.NbControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

/**
 * 通用Nb 设备页面实现
 */

public class H5ComNbControlActivity extends H5CommonBaseControlActivity {
    /**
     * The log tag is the shared COMMON_TAG prefix followed by the simple class name.
     */
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComNbControlActivity.class.getSimpleName();


    /**
     * 设备控制器
     */
    private NbControlDelegate nbControlDelegate;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the page from a non-Activity Context, such as an
     * application context.
     */
    public static void startH5ComNbControlActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComNbControlActivity.class);
        // The extra key is the literal "HH5_PACK_PARAM_BEAN= ", trailing space included, so the
        // code that reads it must use the same string.
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initControlData() {
        // The delegate gets deviceBean and the listener before onResume starts it. This class does
        // not override onResume or onPause, so this is the only resume the delegate receives.
        nbControlDelegate = new NbControlDelegate();
        nbControlDelegate.onCreate(deviceBean);
        nbControlDelegate.setOnUpdateInView(onUpdateInView);
        nbControlDelegate.onResume();
    }

    @Override
    protected void send(String key, final IMethodCallBack iMethodCallBack) {
        Logc.d(TAG, key);
        // An empty key or a null delegate returns without calling iMethodCallBack, so the page
        // never gets a result for that call.
        if (!TextUtils.isEmpty(key) && nbControlDelegate != null) {
            // Success maps to (0, 0). Failure and protocol error both map to (-1, -1), and the
            // Throwable is dropped.
            nbControlDelegate.send(key, new ICtrlCallback() {
                @Override
                public void onSucess() {
                    iMethodCallBack.onSucess(0, 0);
                }

                @Override
                public void onFailed(Throwable error) {
                    iMethodCallBack.onFailed(-1, -1);
                }

                @Override
                public void onProtocolError(Throwable error) {
                    iMethodCallBack.onFailed(-1, -1);
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initControlData has created the
        // delegate.
        if (nbControlDelegate != null) {
            nbControlDelegate.onDestroy();
        }
    }


    @Override
    public void onRightClick() {
        // A custom class, if set, is opened with the DeviceBean extra. Otherwise the detail page
        // is loaded by name, and a missing class is only logged.
        if (clazzRightClick != null) {
            Intent intent = new Intent(this, clazzRightClick);
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(TAG, e);
            }
        } else {
            try {
                Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean", deviceBean);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }
        }
    }


    /**
     * Receives device pushes from the delegate, logs each one, and forwards it to the H5 bridge.
     */
    OnUpdateInView onUpdateInView = new OnUpdateInView() {
        @Override
        protected void onUpdateConfig(String s) {
            Logc.d(TAG, s);
            // The literal text "null" is skipped in the same way as an empty string.
            if (!s.equals("null") && !TextUtils.isEmpty(s) && h5BridgeManager != null) {
                h5BridgeManager.updateConfigData(s);
            }
        }

        @Override
        protected void onUpdateRun(String s) {
            Logc.d(TAG, s);
            if (!TextUtils.isEmpty(s)) {
                h5BridgeManager.updateRunData(s);
            }
        }

        @Override
        protected void onUpdateWarm(String s) {
            Logc.d(TAG, s);
            if (!TextUtils.isEmpty(s) && h5BridgeManager != null) {
                h5BridgeManager.updateErrorData(s);
            }
        }

        @Override
        protected void onDeviceOffline() {
            Logc.d(TAG, "device offline");
            if (h5BridgeManager != null) {
                // Device state uses 0 for offline and 1 for online.
                h5BridgeManager.updateDeviceState(0);
            }
        }

        @Override
        protected void onDeviceOnline() {
            Logc.d(TAG, "device online");
            if (h5BridgeManager != null) {
                h5BridgeManager.updateDeviceState(1);
            }
        }

        @Override
        protected void onDeviceError(String errNo) {

        }
    };


}
