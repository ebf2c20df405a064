/*
 * Shows a plain web page with no device connection: initControlData and send are empty, and the
 * lifecycle overrides only call up to the base class. A static helper launches it with the pack
 * parameters. The right-button action opens a configured class or the device detail screen, which
 * it finds by name.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

/**
 * 通用web界面
 */
public class H5ComMsgActivity extends H5CommonBaseControlActivity {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5ComMsgActivity.class.getSimpleName();


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. The extra key, trailing "= "
     * included, must match the key the reader uses.
     */
    public static void startH5ComMsgActivity(Context context, H5PackParamBean packParamBean) {
        Intent intent = new Intent(context, H5ComMsgActivity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", packParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * No device delegate is created, so this class sends no device updates to the page.
     */
    @Override
    protected void initControlData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void send(String data, IMethodCallBack commCallBack) {

    }

    /**
     * Falls back to loading the detail screen by class name when clazzRightClick is unset. That
     * branch catches only ClassNotFoundException, while the first branch catches
     * ActivityNotFoundException.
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
