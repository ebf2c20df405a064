/*
 * Starts, tracks and finishes device provisioning and binding by sending each step to the module
 * registered for the device's numeric module id. The constructor registers module implementations
 * with the process-wide BindModuleManager and fills a local map of BindFactory objects, which
 * startScan, startBind, stopScan and stopBind use. build() stores the device, discovery callback
 * and activity, and on subscription starts configuration according to which module interface the
 * chosen module implements. It also starts a UDP service for the WiFi-style modules. UDP replies
 * that match the current device's type and subtype are copied into a clone, and processBind sends
 * that clone to the discovery callback. For AP and hybrid-in-AP modules, processBind instead
 * reports a MAC match once through the callback that bind() stored.
 */
package com.calsalio.bind.logic.api.bind;

import android.app.Activity;
import android.content.Context;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.bind.bean.BindBean;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.BaseFactory;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.api.bind.callback.OnScanCallBack;
import com.calsalio.bind.logic.api.bind.callback.type.ApModuleFactory;
import com.calsalio.bind.logic.api.bind.callback.type.BleModuleFactory;
import com.calsalio.bind.logic.api.bind.callback.type.WiFiModuleFactory;
import com.calsalio.bind.logic.api.bind.factory.BindFactory;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleImpl;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.HeTApModuleImpl;
import com.calsalio.bind.logic.api.bind.modules.ap.HetApImpl;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleTwoRomImpl;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModulesImpl;
import com.calsalio.bind.logic.api.bind.modules.ble_wifi.BleWiFiImpl;
import com.calsalio.bind.logic.api.bind.modules.ble_wifi.BleWiFiModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.ble_wifi.BleWiFiModulesImpl;
import com.calsalio.bind.logic.api.bind.modules.gateway.VirtualGateWayFactory;
import com.calsalio.bind.logic.api.bind.modules.gateway.VirtualGateWayModuleImpl;
import com.calsalio.bind.logic.api.bind.modules.hybird.BybirdModuleImpl;
import com.calsalio.bind.logic.api.bind.modules.hybird.HybirdModuleFactory;
import com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv3.HanFengImpl;
import com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv3.WiFiHanfengV3Impl;
import com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv7.HanFengV7Impl;
import com.calsalio.bind.logic.api.bind.modules.wifi.hanfengv7.WiFiHanFengV7Impl;
import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.HetSmartlinkWiFiImpl;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.v4.NewBindSDK;
import com.calsalio.bind.util.BindConst;
import com.calsalio.log.Logc;
import com.calsalio.module.BindModuleManager;
import com.calsalio.module.base.BaseModule;
import com.calsalio.module.base.BaseModuleFactory;
import com.calsalio.module.bean.ClassBean;
import com.calsalio.udp.core.smartlink.BindDataInteractions;
import com.calsalio.udp.core.smartlink.bind.OnDeviceDiscoverListener;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * 所有的扩展模块管理。
 */
public class ModuleManager {
    /**
     * Maps a module id to the BindFactory used by the scan and bind methods below; an id with no
     * entry makes startScan and startBind return null instead of an Observable.
     */
    private Map<Integer, BindFactory> bindFactoryMap = new HashMap<Integer, BindFactory>();
    /**
     * Activity from the latest build() call, handed to BLE, AP and hybrid modules when they start
     * configuring.
     */
    private Activity context;
    /**
     * Module chosen by the latest build(); stopConfig, startConfigWiFiModule and
     * stopConfigWiFiModule decide what to stop or configure from its type.
     */
    private BaseModule module;
    /**
     * Stored and returned only; the setter raises any value below 10 to 10.
     */
    private int scanTimeOut = 100;
    private int bindTimeOut = 100;
    /**
     * Device being provisioned or bound, set by build() and bind(); the UDP listener filters
     * replies against it and processBind compares MACs with it.
     */
    private DeviceProductBean currentDevice;

    public String getBindFailedReason() {
        return bindFailedReason;
    }

    public void setBindFailedReason(String bindFailedReason) {
        this.bindFailedReason = bindFailedReason;
    }

    /**
     * Reset to null at the start of each bind() and set to a localized message just before bind()
     * throws; it stays null if the application context is unavailable.
     */
    private String bindFailedReason;
    private OnBindCallBack onBindCallBack;
    /**
     * Receives each discovered device from processBind when the current module is not AP-style;
     * set by build().
     */
    private IDeviceDiscover<DeviceProductBean> deviceDiscover;

    public DeviceProductBean getCurrentDevice() {
        return currentDevice;
    }

    public int getScanTimeOut() {
        return scanTimeOut;
    }

    public void setScanTimeOut(int scanTimeOut) {
        // Clamps to a minimum of 10, so 5 becomes 10 while 30 is kept.
        this.scanTimeOut = scanTimeOut >= 10 ? scanTimeOut : 10;
    }

    public int getBindTimeOut() {
        return bindTimeOut;
    }

    public void setBindTimeOut(int bindTimeOut) {
        // Same clamp as the scan timeout: any value under 10 is stored as 10.
        this.bindTimeOut = bindTimeOut >= 10 ? bindTimeOut : 10;
    }

    /**
     * volatile so that a thread reading the field outside the lock sees a fully constructed
     * instance.
     */
    private static volatile ModuleManager instance;

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers with the process-wide BindModuleManager, so constructing a ModuleManager registers
     * these ids again. Module registrations and the factory map cover different id sets: 10 has
     * only a factory; 9, 53, 1 and 74 have only modules.
     */
    public ModuleManager() {

        registerModule(3, (BaseFactory) WiFiHanfengV3Impl.initialize(AppDelegate.getAppContext()));
        registerModule(25, (BaseFactory) WiFiHanfengV3Impl.initialize(AppDelegate.getAppContext()));

        registerModule(11, (BaseFactory) WiFiHanFengV7Impl.initialize(AppDelegate.getAppContext()));
        registerModule(24, (BaseFactory) WiFiHanFengV7Impl.initialize(AppDelegate.getAppContext()));
        registerModule(29, (BaseFactory) WiFiHanFengV7Impl.initialize(AppDelegate.getAppContext()));
        registerModule(70, (BaseFactory) HeTApModuleImpl.initialize());

        registerModule(9, (BaseFactory) ApModuleImpl.initialize(AppDelegate.getAppContext()));
        registerModule(53, (BaseFactory) BybirdModuleImpl.initialize(AppDelegate.getAppContext()));
        registerModule(64, (BaseFactory) BleWiFiModulesImpl.initialize(AppDelegate.getAppContext()));
        // Id 1 holds the BLE module that build() always falls back to, and that bind() falls back
        // to for BLE bind types, when a device's own module id has no registration.
        registerModule(1, new BleModulesImpl());
        registerModule(74, new VirtualGateWayModuleImpl());

        // Ids 64, 3, 25, 11, 24, 29 and 70 get both a registered module and a BindFactory, so they
        // work with build()/bind() and with startScan()/startBind().
        bindFactoryMap.put(64, new BleWiFiImpl());

        bindFactoryMap.put(3, new HanFengImpl());
        bindFactoryMap.put(25, new HanFengImpl());

        bindFactoryMap.put(11, new HanFengV7Impl());
        bindFactoryMap.put(24, new HanFengV7Impl());
        bindFactoryMap.put(29, new HanFengV7Impl());

        bindFactoryMap.put(10, new HetSmartlinkWiFiImpl());

        bindFactoryMap.put(70, new HetApImpl());

    }


    /**
     * 重新注册模块，此方法为预留的动态替换扫描到绑定的模块。如不从新注册则使用默认模块。
     */
    public void registerModule(int moduleId, BaseFactory baseFactory) {
        BindModuleManager.getInstance().registerModule(moduleId, baseFactory);
    }

    /**
     * 以Context为构造参数注册模块
     *
     * @param clazz
     * @param context
     */
    public void registerModule(Class clazz, Context context) throws Exception {
        // Describes the class together with one Context constructor parameter type and its
        // argument, and hands that description to the module manager.
        BindModuleManager.getInstance().registerModule(new ClassBean(clazz).parmType(Context.class).args(context));
    }

    /**
     * 注册module
     *
     * @param module
     */
    public void registerModule(BaseModule module) {
        BindModuleManager.getInstance().registerModule(module);
    }

    public void registerModule(int deviceTypeId, BaseModule module) {
        BindModuleManager.getInstance().registerModule(deviceTypeId, module);
    }

    public void registerModule(Class clazz) {
        BindModuleManager.getInstance().registerModule(clazz);
    }


    public void registerModule(int deviceTypeId, Class clazz) {
        BindModuleManager.getInstance().registerModule(deviceTypeId, clazz);
    }


    /**
     * Throws for a null bean or null bean data, but returns null rather than an Observable when no
     * BindFactory exists for the module id, so callers must check for null.
     */
    public Observable<DeviceProductBean> startScan(BindBean<DeviceProductBean> bindBean, OnScanCallBack<DeviceProductBean> callBack) throws Exception {

        if (bindBean == null) {
            throw new Exception("bindbean is null");
        }
        if (bindBean.getData() == null) {
            throw new Exception("DeviceProductBean is null");
        }
        if (bindFactoryMap.get(bindBean.getData().getModuleId()) == null) {
            return null;
        }
        return bindFactoryMap.get(bindBean.getData().getModuleId()).startScan(bindBean, callBack);
    }


    /**
     * Unknown module ids are ignored silently.
     */
    public void stopScan(int moduleId) {
        BindFactory bindFactory = bindFactoryMap.get(moduleId);
        if (bindFactory != null)
            bindFactory.stopScan();
    }

    /**
     * Listener for devices found by the UDP service that build() starts for WiFi, AP and hybrid
     * modules; each reply is checked against currentDevice before processBind sees it.
     */
    private BindDataInteractions dataInteractions = new BindDataInteractions(new OnDeviceDiscoverListener<UdpDeviceDataBean>() {
        @Override
        public void onDiscover(UdpDeviceDataBean udpDeviceDataBean) {
            // Replies that arrive before build() or bind() has set a current device are dropped.
            if (currentDevice == null) {
                return;
            }

            Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "过滤设备条件:大类[" + currentDevice.getDeviceTypeId() + "] 小类[" + currentDevice.getDeviceSubtypeId() + "]");

            // Both type and subtype must match: with a current type of 5 and subtype of 2, a reply
            // of type 5 and subtype 3 is ignored.
            if (currentDevice != null && udpDeviceDataBean != null && udpDeviceDataBean.getDeviceType() == currentDevice.getDeviceTypeId() && udpDeviceDataBean.getDeviceSubType() == currentDevice.getDeviceSubtypeId()) {
                // Works on a clone so the address, port and MAC taken from the reply do not
                // overwrite the template device, which later replies are still compared against.
                DeviceProductBean deviceProductBean = currentDevice.clone();
                if (deviceProductBean != null) {
                    deviceProductBean.setIp(udpDeviceDataBean.getIp());
                    deviceProductBean.setPort(udpDeviceDataBean.getPort());
                    deviceProductBean.setDeviceMacAddr(udpDeviceDataBean.getDeviceMac());
                    deviceProductBean.setDeviceTypeId(udpDeviceDataBean.getDeviceType());
                    deviceProductBean.setDeviceSubtypeId(udpDeviceDataBean.getDeviceSubType());
                    deviceProductBean.setBrandId(udpDeviceDataBean.getCustomerId());
                    // Open-protocol devices get protocol version 11; all others get 10.
                    deviceProductBean.setProtocolVersion(udpDeviceDataBean.isOpenProtocol() ? 11 : 10);
                    processBind(deviceProductBean);
                }
            }
        }
    });

    public void setOnDeviceRecvSsidListener(OnDeviceRecvSsidListener listener) {
        if (dataInteractions != null)
            dataInteractions.setOnDeviceRecvSsidListener(listener);
    }

    /**
     * Upper-cased MACs already reported as bound by processBind; build() clears it, so each device
     * is reported at most once per provisioning run.
     */
    private HashSet<String> discoverDevice = new HashSet<>();

    /**
     * 启动配网
     */
    public Observable<Boolean> build(final DeviceProductBean device, final SSidInfoBean ssidInfo, final IDeviceDiscover iDeviceDiscover, final Activity context) {


        this.context = context;
        this.deviceDiscover = iDeviceDiscover;
        this.currentDevice = device;

        // A fresh BleModulesImpl replaces id 1 only for a BLE bind type with an old-BLE module id;
        // otherwise an unregistered module id leads to a BleModuleTwoRomImpl at id 1, which the
        // subscription then falls back to.
        boolean isBle = false;
        if (BleModuleManager.isBle(device.getBindType())) {
            if (BleModuleManager.isOldBle(device.getModuleId())) {
                isBle = true;
            }
        }
        discoverDevice.clear();
        if (isBle) {
            registerModule(1, new BleModulesImpl());
        } else {
            module = BindModuleManager.getInstance().getModule(device.getModuleId());
            if (module == null) {
                BleModuleTwoRomImpl bleModule = new BleModuleTwoRomImpl();
                registerModule(1, bleModule);
            }
        }

       /**
        * 此处按模块类型启动配网，例如WiFi模块需启动UDP服务。
        */
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // Looks the module up again at subscription time, so registrations made between
                // build() and subscribe are honoured; id 1 is the fallback.
                module = BindModuleManager.getInstance().getModule(device.getModuleId());
                if (module == null) {
                    module = BindModuleManager.getInstance().getModule(1);
                }
                if (module != null) {
                    try {
                        // The instanceof checks run in order and the first match wins, so a module
                        // implementing several of these interfaces is configured by the earliest
                        // branch; BaseModuleFactory comes last and hands everything to NewBindSDK.
                        if (module instanceof WiFiModuleFactory) {
                            // The UDP service starts before configuration so replies from the
                            // device reach dataInteractions and then processBind.
                            startUdpService();
                            WiFiModuleFactory wiFiModuleFactory = (WiFiModuleFactory) module;
                            wiFiModuleFactory.setSSID(ssidInfo.getSsid());
                            wiFiModuleFactory.setSSIDPassword(ssidInfo.getPass());
                            wiFiModuleFactory.startConfig();
                            subscriber.onNext(true);
                        } else if (module instanceof BleModuleFactory) {
                            BleModuleFactory bleModuleFactory = (BleModuleFactory) module;
                            // Configuration starts only when initBle returns true, and that
                            // boolean is emitted so the subscriber learns whether BLE could be
                            // opened.
                            boolean isOpen = bleModuleFactory.initBle(device, deviceDiscover, ModuleManager.this.context);
                            if (isOpen) {
                                bleModuleFactory.startConfig();
                            }
                            subscriber.onNext(isOpen);
                        } else if (module instanceof ApModuleFactory) {
                            startUdpService();
                            ApModuleFactory apModuleFactory = (ApModuleFactory) module;
                            apModuleFactory.init(device, deviceDiscover, ModuleManager.this.context, ssidInfo);
                            apModuleFactory.startConfig();
                            subscriber.onNext(true);
                        } else if (module instanceof HybirdModuleFactory) {
                            HybirdModuleFactory hybirdModuleFactory = (HybirdModuleFactory) module;
                            startUdpService();
                            hybirdModuleFactory.setSSID(ssidInfo.getSsid());
                            hybirdModuleFactory.setSSIDPassword(ssidInfo.getPass());
                            hybirdModuleFactory.init(device, deviceDiscover, ModuleManager.this.context, ssidInfo);
                            hybirdModuleFactory.startConfig();
                            subscriber.onNext(true);
                        } else if (module instanceof BleWiFiModuleFactory) {
                            BleWiFiModuleFactory bleWiFiModuleFactory = (BleWiFiModuleFactory) module;
                            boolean isOpen = bleWiFiModuleFactory.initBle(device, deviceDiscover, ModuleManager.this.context, ssidInfo);
                            if (isOpen) {
                                bleWiFiModuleFactory.startConfig();
                            }
                            subscriber.onNext(isOpen);
                        } else if (module instanceof VirtualGateWayFactory) {
                            // Casts to the concrete class registered at id 74, then gives it the
                            // device and discovery callback before starting.
                            VirtualGateWayModuleImpl virtualGateWayFactory = (VirtualGateWayModuleImpl) module;
                            virtualGateWayFactory.setDeviceProductBean(device);
                            virtualGateWayFactory.setDeviceDiscover(iDeviceDiscover);
                            virtualGateWayFactory.startConfig();
                            subscriber.onNext(true);
                        } else if (module instanceof BaseModuleFactory) {
                            // NewBindSDK receives the subscriber as well, and its return value is
                            // emitted as the result.
                            subscriber.onNext(NewBindSDK.getInstance().startConfig(currentDevice, ssidInfo, deviceDiscover, ModuleManager.this.context, subscriber));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }

                    // When the module matches none of the branches, nothing is emitted and the
                    // stream just completes.
                    subscriber.onCompleted();
                } else {
                    // Reached only when neither the device's module id nor id 1 has a registered
                    // module.
                    subscriber.onError(new Exception("ModuleId(" + device.getModuleId() + ") is unregistered"));
                }
            }
        });
    }

    /**
     * Throws for a null device, but returns null when no BindFactory is mapped to its module id.
     */
    public Observable<Boolean> startBind(DeviceProductBean deviceProductBean, OnBindCallBack<DeviceProductBean> callBack) throws Exception {

        if (deviceProductBean == null) {
            throw new Exception("DeviceProductBean is null");
        }
        if (bindFactoryMap.get(deviceProductBean.getModuleId()) == null) {
            return null;
        }
        return bindFactoryMap.get(deviceProductBean.getModuleId()).startBind(deviceProductBean, callBack);
    }


    /**
     * Unknown module ids are ignored silently.
     */
    public void stopBind(int moduleId) {
        BindFactory bindFactory = bindFactoryMap.get(moduleId);
        if (bindFactory != null)
            bindFactory.stopBind();
    }

    /**
     * 此处为绑定状态，AP设备需要切换路由绑定设备，而单WiFi无需切换路由，蓝牙设备需先连接
     *
     * @param device
     * @param callback
     */
    public void bind(final DeviceProductBean device, final OnBindCallBack callback) throws Exception {
        bindFailedReason = null;
        if (device == null) {
            if (AppDelegate.getAppContext() != null) {
                bindFailedReason = AppDelegate.getAppContext().getResources().getString(R.string.bind_failed_obj_null);
            }
            throw new Exception("DeviceSubTypeBean is null.");
        }
        BaseModule module = (BaseModule) BindModuleManager.getInstance().getModule(device.getModuleId());
        if (module == null && BleModuleManager.isBle(device.getBindType())) {
            module = (BaseModule) BindModuleManager.getInstance().getModule(1);
        }
        if (module == null) {
            if (AppDelegate.getAppContext() != null) {
                bindFailedReason = AppDelegate.getAppContext().getResources().getString(R.string.bind_failed_unfound_module);
            }
            throw new Exception("Can not find module.");
        }
        this.onBindCallBack = callback;
        this.currentDevice = device;

        System.err.println("uu ########### " + module.toString());
        // WiFi modules report success at once; the configured device itself is reported later
        // through the UDP listener and processBind.
        if (module instanceof WiFiModuleFactory) {
            System.err.println("uu ########### WiFiModuleFactory " + module.toString());
            device.setModuleType(ModuleType.WIFI);
            callback.onSucess(device);
        } else if (module instanceof BleModuleFactory) {
            System.err.println("uu ########### BleModuleFactory " + module.toString());
            ((BleModuleFactory) module).connect(new IBindStatusCallback<DeviceProductBean>() {
                @Override
                public void onSucess(DeviceProductBean deviceSubTypeBean) {
                    device.setModuleType(ModuleType.BLE);
                    callback.onSucess(device);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    device.setModuleType(ModuleType.BLE);
                    callback.onFailed(device, throwable);
                }
            }, device);

        } else if (module instanceof ApModuleFactory) {
            System.err.println("uu ########### ApModuleFactory " + module.toString());
            ((ApModuleFactory) module).switchRouter(new IBindStatusCallback<DeviceProductBean>() {
                @Override
                public void onSucess(DeviceProductBean deviceProductBean) {
                    device.setModuleType(ModuleType.AP);
                    callback.onSucess(device);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    device.setModuleType(ModuleType.AP);
                    callback.onFailed(device, throwable);
                }
            }, device);

        } else if (module instanceof HybirdModuleFactory) {
            System.err.println("uu ########### HybirdModuleFactory " + module.toString());
            BybirdModuleImpl hybirdModuleFactory = (BybirdModuleImpl) module;
            // In AP mode a hybrid module switches router first, tagging success WIFI but failure
            // AP; outside AP mode it reports success at once as WIFI.
            if (hybirdModuleFactory.isAp()) {
                hybirdModuleFactory.switchRouter(new IBindStatusCallback<DeviceProductBean>() {
                    @Override
                    public void onSucess(DeviceProductBean deviceProductBean) {
                        device.setModuleType(ModuleType.WIFI);
                        callback.onSucess(device);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        device.setModuleType(ModuleType.AP);
                        callback.onFailed(device, throwable);
                    }
                }, device);

            } else {
                device.setModuleType(ModuleType.WIFI);
                callback.onSucess(device);
            }
        } else if (module instanceof BleWiFiModuleFactory) {
            System.err.println("uu ########### BleWiFiModuleFactory " + module.toString());
            ((BleWiFiModuleFactory) module).connect(new IBindStatusCallback<DeviceProductBean>() {
                @Override
                public void onSucess(DeviceProductBean deviceSubTypeBean) {
                    device.setModuleType(ModuleType.BLE);
                    // The MAC address returned by the connection replaces the one on the requested
                    // device, and the bind code the module gave the device goes with it.
                    device.setDeviceMacAddr(deviceSubTypeBean.getDeviceMacAddr());
                    device.setBindCode(deviceSubTypeBean.getBindCode());
                    callback.onSucess(device);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    device.setModuleType(ModuleType.BLE);
                    callback.onFailed(device, throwable);
                }
            }, device);
        } else if (module instanceof VirtualGateWayFactory) {
            VirtualGateWayModuleImpl virtualGateWayFactory = (VirtualGateWayModuleImpl) module;
            // The gateway module receives the caller's callback directly, so no module type is set
            // here.
            virtualGateWayFactory.bind(device, callback);
        } else if (module instanceof BaseModuleFactory) {
            // A false return from NewBindSDK is turned into an onFailed call carrying an
            // exception.
            boolean hasBind = NewBindSDK.getInstance().startBind(device, callback);
            if (!hasBind) {
                callback.onFailed(device, new Exception("NewBindSDK failed."));
            }
        } else {
            // Modules matching none of the factory interfaces set the unknown-module reason and
            // throw.
            System.err.println("uu ########### Invalidate Module. " + module.toString());
            if (AppDelegate.getAppContext() != null) {
                bindFailedReason = AppDelegate.getAppContext().getResources().getString(R.string.bind_failed_unknow_module);
            }
            throw new Exception("Invalidate Module.");
        }
    }

    /**
     * Stops only a module from the last build() that implements BaseFactory; NewBindSDK is stopped
     * in every case.
     */
    public void stopConfig() {
        if (module != null) {
            System.out.println("uu ModudleManeger.stopConfig");
            if (module instanceof BaseFactory) {
                BaseFactory factory = (BaseFactory) module;
                factory.stopConfig();
            }
        }
        NewBindSDK.getInstance().stopConfig();
    }

    /**
     * For AP or hybrid-in-AP devices the discovered MAC is compared case-insensitively with the
     * current device's MAC, and a match is reported once through onBindCallBack. For example, a
     * current MAC of "a1b2" matches a discovered "A1B2", and a second discovery is skipped because
     * "A1B2" is already in discoverDevice. Every other module sends each discovery to
     * deviceDiscover.
     */
    private void processBind(DeviceProductBean deviceProductBean) {
        if (currentDevice != null && (ApModuleManager.isAp(currentDevice.getModuleId()) || isHybird(currentDevice.getModuleId()))) {
            Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "=============处理Ap设备绑定 processBind 当前设备:" + deviceProductBean.getDeviceMacAddr() + " 目标设备:" + currentDevice.getDeviceMacAddr());

            if (deviceProductBean != null && currentDevice.getDeviceMacAddr() != null && deviceProductBean.getDeviceMacAddr() != null &&
                    deviceProductBean.getDeviceMacAddr().toUpperCase().equalsIgnoreCase(currentDevice.getDeviceMacAddr().toUpperCase()) &&
                    !discoverDevice.contains(currentDevice.getDeviceMacAddr().toUpperCase())) {
                discoverDevice.add(currentDevice.getDeviceMacAddr().toUpperCase());
                Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "=============准备发0200数据帧啦~~~");
                deviceProductBean.setModuleType(ModuleType.AP);
                onBindCallBack.onSucess(deviceProductBean);
            }
        } else {
            //每次仅上报发现的这一台设备
            DeviceProductBean[] bindPolymer = {deviceProductBean};
            // Wrapped in a one-element array because the discovery callback takes an array.
            deviceDiscover.onDiscover(bindPolymer);
        }
    }

    /**
     * Reports the device as bound through the stored bind callback, tagged AP, with no MAC
     * comparison or duplicate check.
     */
    public void forApToCheckBindState(DeviceProductBean device) {
        Logc.i("uu ======" + "forApToCheckBindState " + device.getDeviceMacAddr());
        device.setModuleType(ModuleType.AP);
        onBindCallBack.onSucess(device);
    }

    /**
     * True only when the module registered for the id is a HybirdModuleFactory that reports AP
     * mode; unregistered ids and other module types give false.
     */
    public boolean isHybird(int moduleId) {
        BaseModule baseModule = (BaseModule) BindModuleManager.getInstance().getModule(moduleId);
        if (baseModule != null && baseModule instanceof HybirdModuleFactory) {
            HybirdModuleFactory hybirdApModule = (HybirdModuleFactory) baseModule;
            return hybirdApModule.isAp();
        }
        return false;
    }

    //是否是ap
    public boolean isHybirdOrHetAp(int moduleId) {
        boolean isAp = isHybird(moduleId);
        return isAp || moduleId == BindConst.ModuleId.MODILEID_HET_AP;
    }

    /**
     * Uses the application context rather than the stored activity.
     */
    private void startUdpService() throws Exception {
        dataInteractions.startUdpService(AppDelegate.getAppContext());
    }

    /**
     * Configures the device module over UDP when no module has been chosen yet or when the chosen
     * module is WiFi, AP or hybrid; BLE and gateway modules skip it.
     */
    public void startConfigWiFiModule(String serverIp, short serverPort, String userKey, String devIp, boolean open, int devPort) {
        if (module == null) {
            dataInteractions.startConfigDeviceModule(serverIp, serverPort, userKey, devIp, open, devPort);
        }
        if (module instanceof WiFiModuleFactory || module instanceof ApModuleFactory || module instanceof HybirdModuleFactory) {
            dataInteractions.startConfigDeviceModule(serverIp, serverPort, userKey, devIp, open, devPort);
        }
    }

    /**
     * Stops UDP configuration under the same conditions as startConfigWiFiModule, with
     * HeTApModuleImpl also included, and releases AP modules. Hybrid modules are released by the
     * later check, and NewBindSDK is released in every case.
     */
    public void stopConfigWiFiModule(Context context) {
        if (module == null) {
            dataInteractions.stopConfigDeviceModule(context);
        }
        if (module instanceof WiFiModuleFactory || module instanceof ApModuleFactory || module instanceof HeTApModuleImpl || module instanceof HybirdModuleFactory) {
            dataInteractions.stopConfigDeviceModule(context);
            if (module instanceof ApModuleFactory) {
                ((ApModuleFactory) module).release();
            }
        }
        if (module != null && module instanceof HybirdModuleFactory) {
            ((HybirdModuleFactory) module).release();
        }
        NewBindSDK.getInstance().release();
    }

    /**
     * Forwards the device id and raw payload to the UDP interactions object.
     */
    public void send8100(String deviceId, byte[] data) {
        if (dataInteractions != null) {
            dataInteractions.send8100Data(deviceId, data);
        }
    }

    /**
     * Returns the id 1 module only while it is a BleModulesImpl; after build() has registered a
     * BleModuleTwoRomImpl there, this returns null.
     */
    public BleModulesImpl getBle() {
        BaseModule baseModule = (BaseModule) BindModuleManager.getInstance().getModule(1);
        if (baseModule != null && baseModule instanceof BleModulesImpl) {
            return (BleModulesImpl) baseModule;
        }
        return null;

    }
}
