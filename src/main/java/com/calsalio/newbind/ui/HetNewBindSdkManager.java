/*
 * Singleton that starts one of three binding screens and relays bind outcomes to a separate UI SDK
 * object. The start methods first store the caller's opaque object, then launch their activity.
 * callManualModel, onSucess and onFailed look up com.calsalio.bind.ui.HetBindUiSdkManager by name
 * and invoke its public methods on that stored object. For that reason a start method or
 * setbinduisdkinstance must run before them. release finishes the AP-scan, Wi-Fi-choice and
 * local-server-scan activities through ActivityManager.
 */
package com.calsalio.newbind.ui;

import android.content.Context;
import android.content.Intent;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.newbind.ui.activity.BindApScanActivity;
import com.calsalio.newbind.ui.activity.BindChooseWiFiActivity;
import com.calsalio.newbind.ui.activity.BindScanLocalServerActivity;
import com.calsalio.newbind.ui.third.ui.BindMainActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HetNewBindSdkManager {
    /**
     * Receiver for every reflective call. It stays null until set, and invoking an instance method
     * on null throws NullPointerException.
     */
    private Object hetbinduisdkinstance = null;
    public static int localServerDeviceType = 80;
    private static volatile HetNewBindSdkManager instance;

    public static HetNewBindSdkManager getInstance() {
        if (instance == null) {
            synchronized (HetNewBindSdkManager.class) {
                if (instance == null) {
                    instance = new HetNewBindSdkManager();
                }
            }
        }
        return instance;
    }

    public void setbinduisdkinstance(Object registerValue) {
        this.hetbinduisdkinstance = registerValue;
    }

    public void startApBind(Context context, Object registerValue) {
        // Stored before the activity starts, so the new screen can relay results to this object.
        this.hetbinduisdkinstance = registerValue;
        Intent intent = new Intent(context, BindApScanActivity.class);
        context.startActivity(intent);
    }

    public void startThirdBind(Context context, Object registerValue) {
        this.hetbinduisdkinstance = registerValue;
        Intent intent = new Intent(context, BindMainActivity.class);
        context.startActivity(intent);
    }

    public void startRouterBind(Context context, Object registerValue) {
        this.hetbinduisdkinstance = registerValue;
        Intent intent = new Intent(context, BindScanLocalServerActivity.class);
        context.startActivity(intent);

    }


    public void callManualModel() throws ClassNotFoundException, NoSuchMethodException, NoSuchFieldException, InvocationTargetException, IllegalAccessException {
        // getMethod finds only public methods, including inherited ones. Anything thrown inside
        // bind arrives wrapped in InvocationTargetException.
        Class claz = Class.forName("com.calsalio.bind.ui.HetBindUiSdkManager");
        Method m = claz.getMethod("bind");
        m.invoke(hetbinduisdkinstance);
    }

    public void onSucess(com.calsalio.basic.model.DeviceBean deviceBean, int jumpScene) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class claz = Class.forName("com.calsalio.bind.ui.HetBindUiSdkManager");
        // The signature is looked up with Integer. The int argument is autoboxed when passed to
        // invoke, so it matches that parameter.
        Method m = claz.getMethod("onSucess", com.calsalio.basic.model.DeviceBean.class, Integer.class);
        m.invoke(hetbinduisdkinstance, deviceBean, jumpScene);
    }

    public void onFailed(Throwable throwable) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class claz = Class.forName("com.calsalio.bind.ui.HetBindUiSdkManager");
        Method m = claz.getMethod("onFailed", Throwable.class);
        m.invoke(hetbinduisdkinstance, throwable);
    }


    /**
     * Finishes the listed activities only. The stored object and the singleton are left as they
     * are.
     */
    public void release() {
        ActivityManager.getInstance().finishActivity(BindApScanActivity.class);
        ActivityManager.getInstance().finishActivity(BindChooseWiFiActivity.class);
        ActivityManager.getInstance().finishActivity(BindScanLocalServerActivity.class);


    }


}
