/*
 * Singleton that starts device-binding flows and delivers their single result. startBind picks a
 * flow by type. The normal and scan flows open an activity, and the QR flow asks for camera
 * permission and hands off to HeTQrSDK. The AP, router and third-party flows pass this manager to
 * HetNewBindSdkManager, which is linked to it when the instance is created. Each start stores the
 * result callback and usually the launched activity class; onSucess or onFailed then closes the
 * bind screens through release and invokes the callback once before clearing it. The listener
 * setters and getters only store and return hooks; the manager itself never calls them.
 */
package com.calsalio.bind.ui;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.bean.ScanHeadIconConfigBean;
import com.calsalio.bind.ui.callback.IDeviceItemListener;
import com.calsalio.bind.ui.callback.OnQrScanListener;
import com.calsalio.bind.ui.qr.HeTQrSDK;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.bind.ui.ui.DeviceTypeActivity;
import com.calsalio.bind.ui.ui.DeviceTypeInCategoryActivity;
import com.calsalio.bind.ui.ui.QrScanActivity;
import com.calsalio.bind.ui.ui.pop.SelectPicPopupWindow;
import com.calsalio.bind.ui.utils.ApFitManager;
import com.calsalio.bind.ui.v4.PermissionApi;
import com.calsalio.bind.ui.v4.QrScanApi;
import com.calsalio.log.Logc;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.qr.IQrScanApi;
import com.calsalio.newbind.ui.HetNewBindSdkManager;

import rx.functions.Action1;

/**
 * 设备绑定.
 */
public class HetBindUiSdkManager {

    /**
     * Flow codes for startBind; the last one passed is kept in type and reported by onSucess when
     * it is given 0.
     */
    public static final int TYPE_NOMAL = 1;
    public static final int TYPE_QR = 2;
    public static final int TYPE_AP = 3;
    public static final int TYPE_LOCALSERVER = 4;
    public static final int TYPE_THIRD_BIND = 5;
    public static final int TYPE_SCAN_BIND = 6;
    private IDeviceItemListener onItemInterceptor;
    private IDeviceItemListener inputWifiUiInterceptor;
    //二维码回调接口
    private OnQrScanListener qrScanListener;
    //绑定页面回调接口
    private IDeviceItemListener deviceItemListener;
    /**
     * Static, so the loading listener is shared across the class and stays set until
     * addCusLoadingDialog replaces it.
     */
    private static NetworkLoadingListener loadingListener;

    /**
     * Saved only by the AP, local-server, third-party and scan branches of startBind, and replayed
     * by bind().
     */
    private DeviceProductBean device;
    private ScanHeadIconConfigBean scanHeadIconConfigBean;

    /**
     * The single pending result callback. Each start overwrites it, and onSucess or onFailed nulls
     * it after one delivery, so later results reach no one.
     */
    private IBindCallBack callBack;
    /**
     * Class of the last launched bind activity, finished by release; it is not reset afterwards.
     */
    private Class clasz;

    private static volatile HetBindUiSdkManager instance = null;
    /**
     * Never set by the normal or QR branches, so bind() uses the activity from the last AP,
     * local-server, third-party or scan start, or null if there was none.
     */
    private Activity activity;


    private int type;

    /**
     * Passed to HeTQrSDK.startQrBind when the QR flow starts, so it must be set before startBind
     * is called with TYPE_QR.
     */
    private int cameraType;//相机类型

    public int getType() {
        return type;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }


    /**
     * Registers the QR scan and permission implementations with ModuleApiService; the constructor
     * is private and only getInstance creates an instance, so this runs once.
     */
    private HetBindUiSdkManager() {
        ModuleApiService.registerService(IQrScanApi.class, QrScanApi.class);
        ModuleApiService.registerService(IPermissionApi.class, PermissionApi.class);
    }

    public static HetBindUiSdkManager getInstance() {
        if (instance == null) {
            synchronized (HetBindUiSdkManager.class) {
                if (instance == null) {
                    instance = new HetBindUiSdkManager();
                    // The link to HetNewBindSdkManager is made once, right after creation, and is
                    // what lets the AP, router and third-party flows report back to this manager.
                    HetNewBindSdkManager.getInstance().setbinduisdkinstance(instance);
                }
            }
        }
        return instance;
    }



    /**
     * 绑定流程初始化方法
     */
    public void init() {
        HeTBindApi.getInstance().init();
    }


    /**
     * 设置服务器环境类型，如开发环境，测试环境，预生产环境,生产环境
     *
     * @param hostType 服务器环境类型
     */
    public void setHostType(int hostType) {
        HeTBindApi.getInstance().setHostType(hostType);
    }

    public void startBind(Activity activity, IBindCallBack iBuicallBack, int bindListType) {
        startBind(activity, iBuicallBack, bindListType, null);
    }

    /**
     * release runs before the callback, so the bind screens are closed first. A suctype of 0 means
     * the type of the last typed startBind: for example, after startBind with TYPE_AP, a call with
     * 0 reports 3. Any other value is passed through unchanged.
     */
    public void onSucess(DeviceBean bean, Integer suctype) {
        release();
        if (callBack != null) {
            callBack.onSucess(bean, suctype.intValue() == 0 ? (getType()) : suctype);
            callBack = null;
        }
    }

    /**
     * Uses the same order as onSucess: screens are closed and HeTBindApi is released, then the
     * callback fires once and is cleared.
     */
    public void onFailed(Throwable e) {
        release();
        if (callBack != null) {
            callBack.onFaild(e);
            callBack = null;
        }
    }

    /***
     * @param activity
     * @param nomalClass   要启动的绑定页面类
     * @param args         Activity的参数
     * @param iBuicallBack 绑定结果回调
     */
    public void startBind(Activity activity, Class nomalClass, Bundle args, IBindCallBack iBuicallBack) {
        // Unlike the typed overloads, this does not update type, so a later onSucess with 0
        // reports the type of the previous typed startBind.
        this.callBack = iBuicallBack;
        this.clasz = nomalClass;
        AppTools.startForwardActivity(activity, nomalClass, args, false);
    }

    public void startBind(Activity activity, IBindCallBack iBuicallBack, int bindListType, DeviceProductBean device) {
        startBind(activity, iBuicallBack, bindListType, device, null);
    }

    public void startBind(Activity activity, IBindCallBack iBuicallBack, int bindListType, DeviceProductBean device, ScanHeadIconConfigBean scanHeadIconConfigBean) {
        // Called for every bind type, before a branch is chosen.
        ApFitManager.getInstance().getModels();

        // The normal flow opens the device type list with the device and scan config in the
        // Bundle; either may be null.
        if (bindListType == HetBindUiSdkManager.TYPE_NOMAL) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceProductBean", device);
            bundle.putSerializable("ScanConfig", scanHeadIconConfigBean);
            callBack = iBuicallBack;
            clasz = DeviceTypeActivity.class;
            AppTools.startForwardActivity(activity, clasz, bundle, false);

        } else if (bindListType == TYPE_QR) {
            // The callback is stored only after camera permission is granted. On refusal, the
            // passed callback fails directly and the stored one is left untouched.
            gotoQrScan(activity, iBuicallBack);
        } else if (bindListType == TYPE_AP) {
            // This branch and the next two save activity, device and config, so bind() can later
            // fall back to the normal flow with the same arguments.
            this.activity = activity;
            this.device = device;
            this.scanHeadIconConfigBean = scanHeadIconConfigBean;
            callBack = iBuicallBack;
            clasz = DeviceTypeActivity.class;
            HetNewBindSdkManager.getInstance().startApBind(activity, HetBindUiSdkManager.this);
        } else if (bindListType == TYPE_LOCALSERVER) {
            this.activity = activity;
            this.device = device;
            this.scanHeadIconConfigBean = scanHeadIconConfigBean;
            callBack = iBuicallBack;
            clasz = DeviceTypeActivity.class;
            HetNewBindSdkManager.getInstance().startRouterBind(activity, HetBindUiSdkManager.this);
        } else if (bindListType == TYPE_THIRD_BIND) {
            this.activity = activity;
            this.device = device;
            this.scanHeadIconConfigBean = scanHeadIconConfigBean;
            callBack = iBuicallBack;
            clasz = DeviceTypeActivity.class;
            HetNewBindSdkManager.getInstance().startThirdBind(activity, HetBindUiSdkManager.this);
        } else if (bindListType == TYPE_SCAN_BIND) {
            this.activity = activity;
            this.device = device;
            this.scanHeadIconConfigBean = scanHeadIconConfigBean;
            callBack = iBuicallBack;
            // The scan flow opens the Wi-Fi input screen directly, with the same Bundle keys as
            // the normal flow.
            clasz = DeviceInputWiFiActivity.class;
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceProductBean", device);
            bundle.putSerializable("ScanConfig", scanHeadIconConfigBean);
            AppTools.startForwardActivity(activity, clasz, bundle, false);
        }


        // Recorded for every value, including one that matches no branch, in which case nothing
        // was launched.
        this.type = bindListType;
    }

    /**
     * 用上次保存的参数进入普通绑定流程
     */
    public void bind() {
        // Re-enters startBind with TYPE_NOMAL, so type becomes 1 and the normal device list opens
        // with the saved arguments.
        startBind(activity, callBack,
                TYPE_NOMAL, device, scanHeadIconConfigBean);
    }


    /***
     * 按分类选型
     * @param activity
     * @param iBuicallBack 绑定结果回调
     * @param bindListType 选择绑定方式
     */
    public void callManualModel(Activity activity, IBindCallBack iBuicallBack, int bindListType, DeviceProductBean device, ScanHeadIconConfigBean scanHeadIconConfigBean) {
        // The Bundle carries the device and config passed to this method.
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceProductBean", device);
        bundle.putSerializable("ScanConfig", scanHeadIconConfigBean);
        // bindListType is not used and type is left as it was, so onSucess with 0 reports the type
        // of the earlier startBind.
        callBack = iBuicallBack;
        clasz = DeviceTypeActivity.class;
        AppTools.startForwardActivity(activity, clasz, bundle, false);
    }

    /**
     * 直接进入设备分类流程
     *
     * @param activity
     * @param iBuicallBack          绑定结果回调
     * @param scanHeadIconConfigBean 头部扫描相关
     */
    public void startBind(Activity activity, IBindCallBack iBuicallBack, ScanHeadIconConfigBean scanHeadIconConfigBean) {
        // Normal flow with no preselected device.
        startBind(activity, iBuicallBack, TYPE_NOMAL, null, scanHeadIconConfigBean);
    }

    /**
     * 按指定绑定类型进入绑定流程
     *
     * @param activity
     * @param iBuicallBack      绑定结果回调
     * @param bindListType      绑定类型
     * @param dev               支持直接传递DeviceProductBean 进行配网操作
     */
    public void startScanOnly(Activity activity, IBindCallBack iBuicallBack, int bindListType, DeviceProductBean dev) {
        // Same as the five-argument startBind with no scan config.
        startBind(activity, iBuicallBack, bindListType, dev, null);
    }


    /**
     * Launches QrScanActivity itself, adding the device to the Bundle only when one is given.
     */
    private void startQrScan(Activity activity, IBindCallBack iBuicallBack, DeviceProductBean dev) {
        Bundle bundle = new Bundle();
        if (dev != null) {
            bundle.putSerializable("DeviceProductBean", dev);
        }
        this.callBack = iBuicallBack;
        clasz = QrScanActivity.class;
        AppTools.startForwardActivity(activity, clasz, bundle, false);
    }

    private void gotoQrScan(Activity activity, final IBindCallBack iBuicallBack, final DeviceProductBean dev) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The permission request uses the application context, not the passed activity.
            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isAllGranted) {
                            if (isAllGranted) {
                                Logc.i("@@@@@@@@@@@@@相机权限:申请成功");
                                // Here activity is the method parameter, which shadows the field
                                // of the same name.
                                startQrScan(activity, iBuicallBack, dev);

                            } else {
                                iBuicallBack.onFaild(new Exception("permission die"));
                                Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@相机权限:申请失败");
                            }
                        }
                    });
        } else {
            startQrScan(activity, iBuicallBack, dev);
        }
    }


    /**
     * Stores the callback and hands scanning to HeTQrSDK with the configured camera type. clasz is
     * not changed, so release still finishes the previously launched class.
     */
    private void startQrScan(Activity activity, IBindCallBack iBuicallBack) {
        this.callBack = iBuicallBack;
        HeTQrSDK.getInstance().startQrBind(activity, cameraType);
    }

    private void gotoQrScan(Activity activity, final IBindCallBack iBuicallBack) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isAllGranted) {
                            if (isAllGranted) {
                                Logc.i("@@@@@@@@@@@@@相机权限:申请成功");
                                startQrScan(activity, iBuicallBack);

                            } else {
                                // A refusal fails the passed callback without calling release, so
                                // no bind screens are closed and callBack keeps any earlier value.
                                iBuicallBack.onFaild(new Exception("permission die"));
                                Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@相机权限:申请失败");
                            }
                        }
                    });
        } else {
            // Below Android M the camera permission is granted at install time, so scanning starts
            // at once.
            startQrScan(activity, iBuicallBack);
        }
    }


    public OnQrScanListener getQrScanListener() {
        return qrScanListener;
    }

    public void setQrScanListener(OnQrScanListener qrScanListener) {
        this.qrScanListener = qrScanListener;
    }

    public IDeviceItemListener getDeviceItemListener() {
        return deviceItemListener;
    }

    public void setDeviceItemListener(IDeviceItemListener deviceItemListener) {
        this.deviceItemListener = deviceItemListener;
    }

    public IDeviceItemListener getInputWifiUiInterceptor() {
        return inputWifiUiInterceptor;
    }

    public void setInputWifiUiInterceptor(IDeviceItemListener inputWifiUiInterceptor) {
        this.inputWifiUiInterceptor = inputWifiUiInterceptor;
    }

    public IDeviceItemListener getOnItemInterceptor() {
        return onItemInterceptor;
    }

    public void setOnItemInterceptor(IDeviceItemListener onItemInterceptor) {
        this.onItemInterceptor = onItemInterceptor;
    }


    /**
     * 释放界面指针
     */
    public void release() {
        // Finishes the four fixed bind screens, then the last launched class if one was recorded,
        // and finally releases HeTBindApi.
        ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
        ActivityManager.getInstance().finishActivity(DeviceTypeActivity.class);
        ActivityManager.getInstance().finishActivity(DeviceTypeInCategoryActivity.class);
        ActivityManager.getInstance().finishActivity(SelectPicPopupWindow.class);
        if (clasz != null)
            ActivityManager.getInstance().finishActivity(clasz);

        HeTBindApi.getInstance().release();
    }

    public void addCusLoadingDialog(NetworkLoadingListener loadingListener) {
        // Stored in a static field, so it outlives this call and is replaced only by the next
        // call.
        HetBindUiSdkManager.loadingListener = loadingListener;
    }

    public NetworkLoadingListener getCusLoadingListener() {
        return loadingListener;
    }
}
