/*
 * Hosts the H5 control page for Zigbee devices. initControlData creates a ZigbeeControlDelegate
 * for deviceBean, attaches onUpdateInView and resumes it once. The activity's own onResume and
 * onPause do not touch the delegate, and onDestroy releases it. send strips updateFlag from the
 * page's JSON command before handing it on and maps each outcome to (0, 0) or (-1, -1). Device
 * pushes are forwarded to h5BridgeManager, and the top-right action always opens the device detail
 * page.
 */
package com.calsalio.h5.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.device.logic.control.ZigbeeControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用Zigbee 设备页面实现
 */
public class H5ComZigbeeControlActivity extends H5CommonBaseControlActivity {
    /**
     * This tag has no shared COMMON_TAG prefix; it is just the simple class name.
     */
    private final String TAG = H5ComZigbeeControlActivity.class.getSimpleName();


    /**
     * 设备控制器
     */
    private ZigbeeControlDelegate zigbeeControlDelegate;

    public static void startH5ComZigbeeControlActivity(Context context, H5PackParamBean h5PackParamBean) {
        Intent intent = new Intent(context, H5ComZigbeeControlActivity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", h5PackParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only forwards to the base class; delegate setup happens in initControlData.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initControlData() {
        zigbeeControlDelegate = new ZigbeeControlDelegate();
        zigbeeControlDelegate.onCreate(deviceBean);
        zigbeeControlDelegate.setOnUpdateInView(onUpdateInView);
        // This is the only resume the delegate gets, because onResume below does not call it.
        zigbeeControlDelegate.onResume();
    }


    @Override
    protected void send(String key, final IMethodCallBack iMethodCallBack) {
        Logc.d(TAG, key);
        // An empty key or a missing controller returns without calling iMethodCallBack;
        // invalid JSON reports (-1, -1).
        if (!TextUtils.isEmpty(key)) {
            try {
                JSONObject jsonObject = new JSONObject(key);
                // updateFlag is removed whatever its value, and ProtocolManager is not touched.
                // Example: {"mode":2,"updateFlag":1} is sent as {"mode":2}.
                if(key.contains("updateFlag"))
                    jsonObject.remove("updateFlag");
                String data = jsonObject.toString();
                Logc.d(TAG, data);
                // When the delegate is null, the command is dropped with no callback.
                if (zigbeeControlDelegate != null) {
                    zigbeeControlDelegate.send(data, new ICtrlCallback() {
                        @Override
                        public void onSucess() {
                            iMethodCallBack.onSucess(0, 0);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            iMethodCallBack.onFailed(-1, -1);
                        }

                        @Override
                        public void onProtocolError(Throwable e) {
                            iMethodCallBack.onFailed(-1, -1);
                        }
                    });
                }

            } catch (JSONException e) {
                Logc.e(TAG, e.toString());
                // Only a parse failure reaches this point, so malformed JSON is the one case
                // reported as (-1, -1) before sending.
                iMethodCallBack.onFailed(-1, -1);

            }
        }


    }

    @Override
    protected void onResume() {
        // Only calls super; the delegate is neither resumed nor paused here.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initControlData has run.
        if (zigbeeControlDelegate != null)
            zigbeeControlDelegate.onDestroy();
    }

    @Override
    public void onRightClick() {
        // clazzRightClick is ignored here; the detail page is always loaded by name, and a missing
        // class is only logged.
        try {
            Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
            intent.putExtra("DeviceBean", deviceBean);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Logc.e(TAG, e);
        }

    }

    /**
     * Receives device pushes from the delegate. Empty strings are skipped, and state changes map
     * to 0 for offline and 1 for online.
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
            Logc.d(TAG, s);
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
