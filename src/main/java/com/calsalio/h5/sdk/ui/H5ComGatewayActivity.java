/*
 * Hosts a gateway web page and keeps it in step with the device through a
 * DeviceMqttControlDelegate. initControlData builds the delegate for deviceBean and starts it, and
 * the activity lifecycle then resumes, pauses and destroys it. Device updates arrive through
 * onUpdateInView and are pushed into the page via h5BridgeManager as config data, error data or
 * online state. The right-button action opens either a configured screen or the device detail
 * screen.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.device.logic.control.DeviceMqttControlDelegate;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

/**
 * 通用网关界面web界面
 */
public class H5ComGatewayActivity extends H5CommonBaseControlActivity {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComGatewayActivity.class.getSimpleName();
    /**
     * Set once initControlData has resumed the delegate; until then onResume leaves the delegate
     * alone.
     */
    private boolean isStartControl = false;
    /**
     * True once run data has been handed to the page; onPause clears it, so each return to the
     * foreground forwards one fresh run update.
     */
    private boolean isUpdateIp=false;
    private DeviceMqttControlDelegate deviceControlDelegate;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen. The extra key,
     * trailing "= " included, must match exactly the key the receiving side reads.
     */
    public static void startH5ComMsgActivity(Context context, H5PackParamBean packParamBean) {
        Intent intent = new Intent(context, H5ComGatewayActivity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", packParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initControlData() {
        // The flag is cleared just before the check, so the block below resumes the newly wired
        // delegate once and then marks it started.
        isStartControl = false;
        deviceControlDelegate = new DeviceMqttControlDelegate();
        deviceControlDelegate.onCreate(deviceBean, null );
        deviceControlDelegate.setOnUpdateInView(onUpdateInView);
        if (!isStartControl) {
            if (deviceControlDelegate != null) {
                deviceControlDelegate.onResume();
            }
            isStartControl = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isStartControl && deviceControlDelegate != null) {
            deviceControlDelegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The delegate can be null if initControlData has not run yet.
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onPause();
        }
        isUpdateIp=false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
        }
    }

    @Override
    protected void send(String data, IMethodCallBack commCallBack) {

    }

    /**
     * Bridges delegate callbacks to the page; each forwarding callback does nothing while
     * h5BridgeManager is null.
     */
    OnUpdateInView onUpdateInView = new OnUpdateInView() {

        // Only the first non-empty run update per foreground period is forwarded, as config data.
        // With updates A then B while visible, only A reaches the page; after onPause and a
        // return, the next update is forwarded again.
        @Override
        protected void onUpdateRun(String data) {
            //默认处理先将这些数据交给页面脚本处理
            if (!TextUtils.isEmpty(data) && h5BridgeManager != null&&!isUpdateIp) {
                h5BridgeManager.updateConfigData(data);
                isUpdateIp=true;
            }
        }

        @Override
        protected void onUpdateWarm(String data) {
            // Every non-empty warning is forwarded, with no once-only gate like the one for run
            // data.
            if (!TextUtils.isEmpty(data) && h5BridgeManager != null) {
                h5BridgeManager.updateErrorData(data);
            }
        }

        @Override
        protected void onUpdateConfig(String data) {

        }

        @Override
        protected void onDeviceOffline() {
            Logc.d(TAG, "device offline");
            // The page receives 0 for offline here and 1 for online below.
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
        protected void onDeviceError(String data) {
            // Errors are only logged and are not passed to the page.
            Logc.e(TAG, data);
        }
    };

    /**
     * Opens clazzRightClick when it is set; otherwise it looks up the device detail screen by
     * class name at run time. In both cases the device is passed under the "DeviceBean" key. A
     * missing activity is logged in the first branch, and a missing class is logged in the second.
     */
    @Override
    public void onRightClick() {
        Intent intent;
        if (clazzRightClick != null) {
            intent = new Intent(this, clazzRightClick);
            intent.putExtra("DeviceBean", deviceBean);
            try {
             startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(TAG, e);
            }
        } else {
            try {
                intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean",deviceBean);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(TAG, e);
            }
        }

    }
}
