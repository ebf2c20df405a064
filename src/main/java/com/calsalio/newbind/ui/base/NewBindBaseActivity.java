/*
 * Base screen for the binding flow: it reads the device being bound from the launching intent,
 * wires the shared top bar, and gives subclasses helpers to classify the device and hand it to the
 * next screen. currentDevice and tophead are only filled in initView; before that, or when the
 * extra or view is absent, the helpers return false or do nothing. Devices travel between screens
 * as a serialized extra under VALUE_KEY, so each next screen built on this class picks up the same
 * device in its own initView.
 */
package com.calsalio.newbind.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WifiUtils;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.ui.sdk.CommonTopBar;

import java.io.Serializable;

/**
 * 配网模块基类
 */
public abstract class  NewBindBaseActivity extends BaseActivity {
    /**
     * Extra key under which the device is both read in initView and written by
     * toNextActivityExtra.
     */
    public  static  final  String  VALUE_KEY  = "DeviceProductBean";
    protected DeviceProductBean currentDevice = null;
    protected CommonTopBar tophead;

    @Override
    public void initView() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Serializable obj = bundle.getSerializable(VALUE_KEY);
            // Anything other than a DeviceProductBean under the key is ignored, leaving
            // currentDevice null.
            if (obj != null && obj instanceof DeviceProductBean) {
                this.currentDevice = (DeviceProductBean) obj;
            }
        }
        tophead = (CommonTopBar) this.findViewById(R.id.tophead);
        if(tophead!=null) {
            tophead.setLeftClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        }
        ScreenUtils.initStatusBarColorTransparent(this);
    }

    @Override
    protected void onLoginoutListener(String message) {
        super.onLoginoutListener(message);
        // After the base class handles the logout, the message is shown and then this screen is
        // closed.
        NewBindBaseActivity.this.tips( message );
        NewBindBaseActivity.this.closeActivity();
    }


    protected void setTopTitle(String title) {
        if(this.tophead!=null)
            this.tophead.setTitle(title);
    }

    protected void setLeftInVisible() {
        if(this.tophead!=null){
            this.tophead.setLeftRedDot(false);
        }
    }

    protected void setRightText(String text, View.OnClickListener onClick) {
        if(this.tophead!=null)
            this.tophead.setUpTextOption(text, onClick);
    }

    protected void setRightIcon(int resId, View.OnClickListener onClick) {
        if(this.tophead!=null)
            this.tophead.setUpImgOption(resId, onClick);
    }
    public void toAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + this.getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    protected void onReadMe(){
        try {
            // The readme screen is looked up by name at run time; if that class is not in the app,
            // the stack trace is printed and nothing opens.
            jumpToTarget(Class.forName("com.calsalio.bind.ui.ui.DeviceReadmeActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * 进入wifi设置页
     */
    protected void toWiFiSetting() {
        // API levels above 10 open the general settings screen; older ones open wireless settings.
        if(Build.VERSION.SDK_INT>10){
            startActivity( new Intent(Settings.ACTION_SETTINGS));
        }else {
            startActivity( new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    protected boolean isBle(){
        boolean  result = false;
        if(this.currentDevice!=null){
            // Only bind type 2 gives true; no device, or any other type, gives false.
            if(currentDevice.getBindType() ==  2){
                result= true;
            }
        }
        return  result;
    }
    protected boolean isHyBird() {
        boolean result = false;
        if(this.currentDevice!=null){
            result = ApModuleManager.isHyBird( this.currentDevice.getModuleId());
        }
        return result;
    }
    protected boolean isBleWiFi() {
        boolean result = false;
        if (currentDevice != null) {
            result = BleModuleManager.isBleWiFi(currentDevice.getModuleId() );
        }
        return result;
    }

    protected boolean isAp() {
        boolean result = false;
        if (this.currentDevice != null) {
            result = ApModuleManager.isAp( this.currentDevice.getModuleId());
        }
        return result;
    }

    protected boolean isApConnected() {
        boolean result = false;
        String sSid = WifiUtils.getSSid(this);
        if (sSid != null && this.currentDevice != null) {
            // A substring match, so an SSID that merely contains the broadcast name also counts.
            result = sSid.contains(this.currentDevice.getRadioCastName());
        }
        return result;
    }

    /**
     * The overloads chain down to the three-argument form, filling in currentDevice and a null
     * SSID info when these are not given.
     */
    protected void toNextActivityExtra(Class<?> nextClass) {
        toNextActivityExtra(this.currentDevice, nextClass);
    }

    protected void toNextActivityExtra(DeviceProductBean device, Class<?> nextClass) {
        toNextActivityExtra(device, null, nextClass);

    }

    protected void toNextActivityExtra(DeviceProductBean device, SSidInfoBean sSidInfo, Class<?> nextClass) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(VALUE_KEY, device);

        // Stored under its own literal key even when null, so the next screen reads both extras
        // from the same bundle.
        bundle.putSerializable( "SSidInfoBean", sSidInfo );

        jumpToTarget( nextClass ,bundle);
    }
}
