/*
 * Drives device scanning and binding on top of AbstractBindLogic, with timeouts and module
 * handlers kept in the ModuleManager singleton. startScan stores the activity and target, requests
 * location permission on Android M and later, and then calls build; bind optionally fetches an AP
 * password from the server before dobind hands the device to ModuleManager and routes a success by
 * module type to the inherited Wi-Fi, BLE or AP handlers. macAndImeiBind and both qrbind variants
 * start from data the caller already holds and skip scanning. Bind failures go through bindFailed,
 * which finishes the run, posts onBindFailed to the listener and starts LogIntentService.
 */
package com.calsalio.bind.logic.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModulesImpl;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.bind.AbstractBindLogic;
import com.calsalio.bind.logic.v4.LogIntentService;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.UdpDataManager;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class BindApi extends AbstractBindLogic {
    @Override
    public void setScanTimeOut(int timeout) {
        // The timeout is stored on the ModuleManager singleton rather than on this object, so it
        // is shared by every user of that manager; setBindTimeOut below works the same way.
        ModuleManager.getInstance().setScanTimeOut(timeout);
    }
    public ServerInfoBean getServerBean() {
        return serverBean;
    }

    public void setServerBean(ServerInfoBean serverBean) {
        this.serverBean = serverBean;
    }


    @Override
    public void setBindTimeOut(int timeout){
        ModuleManager.getInstance().setBindTimeOut(timeout);
    }

    @Override
    public void bindFailed(final String error) {
        Logc.w("uu== ########################## bindFailed :" + error);
        // bindFinish runs before the listener is notified, and the null check sits inside the
        // posted Runnable, so it uses whatever listener is set when the Runnable runs.
        bindFinish();
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (onBindListener != null) {
                    onBindListener.onBindFailed(error);
                }
            }
        });
        // Started with mActivity, the activity last passed to startScan.
        LogIntentService.startService(mActivity);
    }

    @Override
    public void startScan(final Activity activity, final DeviceProductBean device, final SSidInfoBean sSidInfoBean) {
        // scanFinish runs before the new activity, target, running flag and step are stored, so it
        // still sees the previous run's values.
        scanFinish();
        mActivity = activity;
        targetDevice = device;
        running = true;
        step = Step.SCAN;

        if (targetDevice != null) {
            UdpDataManager.getInstance().tips("扫描过滤条件:大类[" + targetDevice.getDeviceTypeId() + "] 小类[" + targetDevice.getDeviceSubtypeId() + "]");
            // A device counts as Bluetooth when isBle accepts its bindType or bindType is 2; e.g.
            // bindType 2 takes the Bluetooth branch even if isBle rejects it.
            boolean ble = BleModuleManager.isBle(device.getBindType()) || (device.getBindType() == 2);
            if (ble) {
                // 蓝牙扫描 步骤1
                bindingsleeptime = 100;
                // Runtime permission is requested only on API 23 and above, while older versions
                // call build at once. The Bluetooth branch requests through the activity, the
                // Wi-Fi branch through the application context, and both ask for coarse and fine
                // location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RxPermissions.getInstance(activity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                Logc.i("@@@@@@@@@@@@@蓝牙权限:申请成功");
                                build(activity,device, sSidInfoBean);
                            } else {
                                Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"@@@@@@@@@@@@@蓝牙权限:申请失败");
                                // 提示还没有蓝牙权限
                                scanFailed("Bluetooth authorization failure");
                            }
                        }
                    });
                } else {
                    build(activity,device, sSidInfoBean);

                }
            } else {

                bindingsleeptime = 1000;

                if(BleModuleManager.isBleWiFi(device.getModuleId())){
                    bindingsleeptime = 100;
                }


                //wifi扫描 步骤1
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                Logc.i("@@@@@@@@@@@@@位置权限:申请成功");
                                build(activity,device, sSidInfoBean);
                            } else {
                                Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"@@@@@@@@@@@@@位置权限:申请失败");
                                // 提示还没有权限
                                scanFailed("location authorization failure");
                            }
                        }
                    });
                } else {
                    build(activity,device, sSidInfoBean);
                }
            }
        } else {
            // A null device fails the scan after running has already been set to true and step to
            // SCAN.
            scanFailed("params device is null");
        }
    }

    /**
     * 绑定,需要手动调startScan()
     *
     * @param selectDevice 传入扫描出来的DevicelBean对象
     * @throws Exception
     */
    @Override
    public void bind(final DeviceProductBean selectDevice) throws Exception {

        // The device passed here replaces whatever startScan stored.
        targetDevice = selectDevice;

        step(1, AppDelegate.getAppContext() != null ? AppDelegate.getAppContext().getResources().getString(R.string.bind_step_1) : null);
        if (	ApModuleManager.containsAp(targetDevice.getModuleId())) {
            // AP modules need the AP password first; it is looked up by radioCastName, with a null
            // name sent as an empty string.
            Observable<ParamValueBean> valueBeanOB = ApiBind.getInstance().getValueForKey(targetDevice.getRadioCastName() == null ? "" : targetDevice.getRadioCastName());
            Subscription valueSubscription = valueBeanOB.subscribe(new Action1<ParamValueBean>() {
                @Override
                public void call(ParamValueBean paramValueBean) {
                    // A null result leaves the existing apPassword as it is and still binds.
                    if (paramValueBean != null) {
                        String password = paramValueBean.getValue();
                        targetDevice.setApPassword(password);
                    }
                    // dobind's checked exception cannot leave the subscriber, so it is caught here
                    // and reported through bindFailed.
                    try {
                        dobind(targetDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindFailed(e.getMessage());
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    if (throwable != null) {
                        Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"uu== bind.getValueForKey error:" + throwable.getMessage());
                    }
                    // The failure reason joins the step-1 failure text with the AP password
                    // failure text and is stored only when an application context exists.
                    if (AppDelegate.getAppContext() != null) {
                        String callTip = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_1_failed);
                        ModuleManager.getInstance().setBindFailedReason(callTip + AppDelegate.getAppContext().getResources().getString(R.string.ap_failed_get_ap_pass_failed));
                    }

                    bindFailed(throwable == null ? "call getValueForKey exception" : throwable.getMessage());
                }
            }, new Action0() {
                @Override
                public void call() {
                }
            });
            subscriptions.add(valueSubscription);

        } else {//其他模块不需要密码
            // Here dobind runs synchronously, so its exceptions reach the caller of bind instead
            // of bindFailed.
            dobind(targetDevice);
        }

    }

    private void dobind(final DeviceProductBean selectDevice) throws Exception {
        if (selectDevice == null) {
            throw new Exception("DeviceSubTypeBean is null.");
        }
        // The run's router replaces the bean's only when one is set.
        if(router != null){
            selectDevice.setRouter(router);
        }
        createCountDownThread();
        // Non-Bluetooth bind types switch to the bind step before handing off; Bluetooth types do
        // not switch here.
        if (!BleModuleManager.isBle(selectDevice.getBindType())) {
            switchToBindStep();
        }
        ModuleManager.getInstance().bind(selectDevice, new OnBindCallBack<DeviceProductBean>() {
            @Override
            public boolean onSucess(DeviceProductBean bean) {
                // A null bean returns false without advancing the step.
                if (bean == null) {
                    return false;
                }
                Logc.i("################# dobind." + bean.getModuleType());
                String callTip = null;
                if (AppDelegate.getAppContext() != null) {
                    callTip = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_3);
                }
                step(3, callTip);
                // The module type is read from the returned bean and a null value throws
                // NullPointerException. GATEWAY shares the Wi-Fi handler, while the BLE case
                // passes the original selectDevice rather than bean, choosing bleBindBiz for old
                // BLE or BLE-WiFi module ids and bleBindBiznew otherwise.
                switch (bean.getModuleType()) {

                    case WIFI:
                        wifiBindBiz(bean);
                        break;
                    case BLE:
                        //兼容老的蓝牙

                        if (BleModuleManager.isOldBle(selectDevice.getModuleId())
                                || BleModuleManager.isBleWiFi(selectDevice.getModuleId())) {
                            bleBindBiz(selectDevice);
                        } else {

                            bleBindBiznew(selectDevice);
                        }
                        break;
                    case AP:
                        apBindBiz(bean);
                        break;
                    case GATEWAY:
                        wifiBindBiz(bean);
                        break;
                    // Success is reported only when the bean's object is a DeviceBean; any other
                    // object leaves this callback without finishing the run or notifying the
                    // listener.
                    case NEWSDK:
                        //新的sdk
                        if (bean != null) {
                            Object object = bean.getObject();
                            if (object != null) {
                                if (object instanceof DeviceBean) {
                                    DeviceBean device = (DeviceBean) object;
                                    step(4, callTip);
                                    bindFinish();
                                    if (onBindListener != null) {
                                        onBindListener.onBindSucess(device);
                                    }
                                    Logc.w("uu==############### bind sucessfull:　" + device.getMacAddress());
                                }

                            }

                        }

                        break;
                }
                return true;
            }

            @Override
            public boolean onFailed(DeviceProductBean bean, Throwable e) {
                // A failure with a null bean is not passed to bindFailed; otherwise the message is
                // "bind.", the module type, a colon and the error message.
                if (bean != null) {
                    bindFailed("bind." + bean.getModuleType() + ":" + e.getMessage());
                }
                return true;
            }
        });
    }


    public void macAndImeiBind(DeviceProductBean macAndImeiBean) {
        targetDevice = macAndImeiBean;
        // The countdown and bind step start before the null check, so a null bean returns after
        // both have run.
        createCountDownThread();
        switchToBindStep();
        if (targetDevice == null) {
            return;
        }
        // Binds on the server from product id, MAC address and IMEI, with no scan or module
        // handshake.
        Subscription subscription = ApiBind.getInstance().bindDevice(targetDevice.getProductId(), targetDevice.getDeviceMacAddr(), targetDevice.getImei()).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> bindSucessBeanApiResult) {
                // Code 0 is success, and the DeviceBean carries only the returned deviceId and
                // userKey; any other code goes to bindFailed with the code and message.
                if (bindSucessBeanApiResult.getCode() == 0) {
                    DeviceBean device = new DeviceBean();
                    device.setDeviceId(bindSucessBeanApiResult.getData().getDeviceId());
                    device.setUserKey(bindSucessBeanApiResult.getData().getUserKey());
                    bindFinish();
                    if (onBindListener != null) {
                        onBindListener.onBindSucess(device);
                    }

                } else {
                    bindFailed("macorimei bind failed,errCode:" + bindSucessBeanApiResult.getCode() + " errMsg" + bindSucessBeanApiResult.getMsg());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A null throwable reports nothing.
                if (throwable != null) {
                    bindFailed("macorimei bind failed:" + throwable.getMessage());
                }
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void rebind() throws Exception {
        // Needs targetDevice set by an earlier call.
        if (targetDevice == null) {
            throw new Exception("targetDevice is null");
        }

        // Clearing deviceId and going back through bind means an AP device fetches its password
        // again.
        deviceId = null;
        bind(targetDevice);
    }

    @Override
    public void qrbind(DeviceProductBean qrbindBean) {
        // Skips the password lookup and hands the bean straight to the inherited basicBind once
        // the countdown and bind step have started.
        targetDevice = qrbindBean;
        createCountDownThread();
        switchToBindStep();
        basicBind(targetDevice);
    }

    @Override
    public void qrbind(DeviceProductBean qrbindBean, Context context) {
        try{
        	
        	targetDevice = qrbindBean;
        	// The passed bean itself is changed: its moduleId is forced to 1, the same id under
        	// which a new BleModulesImpl is registered on each call.
        	qrbindBean.setModuleId(1);
			// 注册Ble蓝牙模块
			BleModulesImpl bleModulesImpl = new BleModulesImpl();
			ModuleManager.getInstance().registerModule(1, bleModulesImpl);
			// 尝试初始化蓝牙扫描
			boolean ret = bleModulesImpl.initBle(qrbindBean, null, context.getApplicationContext());
			// If initBle fails, bindFailed is reported. Exceptions here are printed and passed to
			// bindFailed.
			if (ret) {
				// 直接使用bind的方式来进行绑定
				dobind(targetDevice);
			} else {
				bindFailed("initBle failed");
			}
        	
        }catch(Exception e){
        	e.printStackTrace();
        	bindFailed(e.getMessage());
        }
    }

    @Override
    public void stopScan() {
        // Stopping a scan is done entirely by the inherited stopAll.
        stopAll();
    }
}
