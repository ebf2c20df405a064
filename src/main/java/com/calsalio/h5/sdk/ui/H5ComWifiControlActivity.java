/*
 * Hosts the H5 control page for Wifi devices, driven by a DeviceMqttControlDelegate.
 * initControlData builds the delegate and attaches two listeners: one forwards protocol-loaded
 * config and run data to h5BridgeManager, the other forwards live pushes and online state. It sets
 * UDP support from the bean's small-loop flag, then resumes the delegate once and marks it
 * started. Activity onResume and onPause then resume and pause the delegate, and onDestroy
 * releases it. send cleans the page's JSON command before passing it on and reports each outcome
 * as (0, 0) or (-1, -1).
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.device.logic.control.DeviceMqttControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDevProtocolComplete;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用Wifi 设备页面实现
 */
public class H5ComWifiControlActivity extends H5CommonBaseControlActivity {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComWifiControlActivity.class.getSimpleName();

    /**
     * 设备控制器
     */
    private DeviceMqttControlDelegate deviceControlDelegate;
    /**
     * Set once initControlData has resumed the delegate. onResume checks it so the delegate is not
     * resumed before it has been started; onDestroy clears it.
     */
    private boolean isStartControl=false;

    public static void startH5ComWifiControlActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComWifiControlActivity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void initControlData() {
        // Resetting the flag here means the guard below always passes, so each call resumes the
        // delegate and sets the flag.
        isStartControl = false;
        deviceControlDelegate = new DeviceMqttControlDelegate();
        // These callbacks forward protocol data to the bridge as-is, with no emptiness check,
        // unlike the listener below.
        deviceControlDelegate.setDevProtocolComplete(new IDevProtocolComplete() {

            @Override
            public void onDevConfigProtocolComplete(String data) {
                if(null!=h5BridgeManager){
                    h5BridgeManager.updateConfigData(data);
                }
            }

            @Override
            public void onDevRunProtocolComplete(String data) {
                if(null!=h5BridgeManager){
                    h5BridgeManager.updateRunData(data);
                }
            }
        });
        deviceControlDelegate.onCreate(deviceBean, null);
        deviceControlDelegate.setOnUpdateInView(onUpdateInView);
        // Without a bean, setSupportUdp is never called and the delegate keeps its own default.
        if(null!=h5PackParamBean)
            deviceControlDelegate.setSupportUdp(h5PackParamBean.isSupportSmallLoop());

        if(!isStartControl) {
            if (deviceControlDelegate != null) {
                deviceControlDelegate.onResume();
            }
            isStartControl = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This skips the resume until initControlData has started the delegate, so onResume cannot
        // run ahead of setup.
        if(isStartControl&&deviceControlDelegate != null)
            deviceControlDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is not gated by isStartControl; any delegate that exists is paused.
        if (deviceControlDelegate != null)
            deviceControlDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceControlDelegate != null)
            deviceControlDelegate.onDestroy();
        if(isStartControl){
            isStartControl=false;
        }
    }


    /**
     * Parses key as JSON and removes updateTime and userId. An updateFlag of 0 is removed and
     * auto-calc is enabled in ProtocolManager. A missing updateFlag also enables auto-calc. A
     * non-zero updateFlag is kept and the auto-calc setting is left unchanged. Example:
     * {"power":1,"updateFlag":0,"userId":"u"} is sent as {"power":1} with auto-calc on.
     */
    @Override
    protected void send(String key, final IMethodCallBack iMethodCallBack) {
        if (!TextUtils.isEmpty(key)) {
            JSONObject mKey = null;
            try {
                mKey = new JSONObject(key);
                // The substring test on the raw text is only a pre-filter; has() decides whether
                // the field is really present.
                if (key.contains("updateTime")) {
                    if (mKey.has("updateTime"))
                        mKey.remove("updateTime");
                }

                if (key.contains("userId")) {
                    if (mKey.has("userId")) {
                        mKey.remove("userId");
                    }
                }

                if (key.contains("updateFlag")) {
                    // If updateFlag is not an int, getInt throws. The exception is only logged,
                    // and the object, already stripped of updateTime and userId, is still sent.
                    if(mKey.getInt("updateFlag") == 0)
                    {
                        mKey.remove("updateFlag");
                        ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
                    }
                }else {
                    ProtocolManager.getInstance().setAutoCalcUpdateFlag(true);
                }



            } catch (JSONException e) {
                Logc.d(TAG, e.toString());
            }
            // mKey is null only when the key was not valid JSON, so the command fails without
            // reaching the delegate.
            if (mKey == null) {
                iMethodCallBack.onFailed(-1, -1);
                return;
            }
            key = mKey.toString();

        {//走控制模块
            // A missing delegate returns silently and leaves iMethodCallBack uncalled.
            if (deviceControlDelegate == null)
                return;
            deviceControlDelegate.send(key, new ICtrlCallback() {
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

        } else {
            // An empty key is reported as a failure, unlike the Nb page, which returns silently.
            iMethodCallBack.onFailed(-1, -1);
        }
    }


    @Override
    public void onRightClick() {

        if(clazzRightClick!=null){  //添加自定义界面
            Intent intent = new Intent(this, clazzRightClick);
            intent.putExtra("DeviceBean",deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(TAG, e);
            }
        }
        else {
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
     * Receives live pushes from the delegate. Empty strings are skipped, and state changes map to
     * 0 for offline and 1 for online.
     */
    OnUpdateInView onUpdateInView = new OnUpdateInView() {
        @Override
        protected void onUpdateConfig(String s) {
            if (!TextUtils.isEmpty(s) && h5BridgeManager != null) {
                h5BridgeManager.updateConfigData(s);
            }
        }

        @Override
        protected void onUpdateRun(String s) {
            if (!TextUtils.isEmpty(s) && h5BridgeManager != null) {
                h5BridgeManager.updateRunData(s);
            }
        }

        @Override
        protected void onUpdateWarm(String s) {
            if (!TextUtils.isEmpty(s) && h5BridgeManager != null) {
                h5BridgeManager.updateErrorData(s);
            }
        }

        @Override
        protected void onDeviceOffline() {
            Logc.d(TAG, "device offline");
            if (h5BridgeManager != null) {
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
        protected void onDeviceError(String error) {
            Logc.e(TAG, error);
            if (!TextUtils.isEmpty(error) && h5BridgeManager != null) {
                h5BridgeManager.updateErrorData(error);
            }
        }
    };


}
