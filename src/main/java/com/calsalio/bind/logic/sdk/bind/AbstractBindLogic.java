/*
 * Drives a device-binding session: a countdown thread steps through SCAN, BIND and WAIT, posts
 * scan and bind progress to listeners on the main thread, and fails the scan or the bind once
 * ModuleManager's timeout is passed. Device discovery arrives through iDeviceDiscover, which build
 * hands to ModuleManager. The bind itself goes through ApiBind, sometimes after fetching server
 * info first. Once a device id comes back, each BIND tick re-sends the WiFi module configuration,
 * and a second thread polls the bind status until the server reports success. Both threads share
 * flags and counters with the caller and are torn down together by closeCountDownThread, while
 * every Rx subscription is kept in subscriptions so release can cancel it.
 */
package com.calsalio.bind.logic.sdk.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.NetWorkConnectListener;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleTwoRomImpl;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.callback.OnBindListener;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.calsalio.bind.logic.sdk.callback.OnStepListener;
import com.calsalio.bind.logic.v4.LogIntentService;
import com.calsalio.log.Logc;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * <p>
 * Tip:
 * 主要用于实现绑定及绑定倒数计时等功能
 */
public abstract class AbstractBindLogic {
    /**
     * The countdown thread reads this on each loop pass: SCAN ticks the scan timeout, BIND ticks
     * the bind timeout and drives config resends, and WAIT parks the thread with no timeout until
     * switchStep or closeCountDownThread notifies lock.
     */
    public enum Step {
        SCAN, BIND, WAIT
    }

    protected Activity mActivity;
    /**
     * Holds every Rx subscription started here. It is appended to from network callbacks as well
     * as from the caller, which is why it is a synchronized wrapper, and release empties it.
     */
    protected List<Subscription> subscriptions = Collections.synchronizedList(new ArrayList<Subscription>());
    /**
     * Loop flag of the countdown thread. Posted progress updates and the delayed bind retry also
     * check it, so they do nothing once the session is closed.
     */
    protected boolean running = true;
    /**
     * Empty array used only as the monitor the countdown thread waits on between ticks.
     */
    private byte[] lock = new byte[0];
    protected Step step = Step.SCAN;
    /**
     * Non-null while a countdown thread exists, so repeated createCountDownThread calls reuse it.
     * closeCountDownThread nulls it so a later session can start a new one.
     */
    public Thread bindThread = null;
    /**
     * Tick counters for the current step. Each loop pass is one tick, so with one-second waits
     * they count roughly seconds and are compared against ModuleManager's timeouts.
     */
    private int scanTimeCount = 0;
    private int bindTimeCount = 0;
    protected OnBindListener onBindListener;
    protected OnScanListener onScanListener;
    protected OnStepListener onStepListener;
    /**
     * Main-looper handler, so every listener callback posted through it runs on the UI thread
     * whichever worker thread raised it.
     */
    protected Handler mDelivery = new Handler(Looper.getMainLooper());
    /**
     * Set from the HTTP bind response. While it is empty, BIND ticks neither resend the config nor
     * start status polling, and closeCountDownThread resets it to null.
     */
    protected String deviceId = null;
    protected SSidInfoBean router;
    /**
     * When set, wifiBindBiz uses this in place of the server info it fetches.
     */
    protected ServerInfoBean serverBean;

    protected DeviceProductBean targetDevice;

    protected NetWorkConnectListener onNetworkListener;


    public void setRouter(SSidInfoBean router) {
        this.router = router;
    }

    public void setOnNetworkListener(NetWorkConnectListener onNetworkListener) {
        this.onNetworkListener = onNetworkListener;
    }

    public NetWorkConnectListener getOnNetworkListener() {
        return onNetworkListener;
    }


    /**
     * 结束扫描，停止配网等操作
     */
    public abstract void stopScan();

    /**
     * 开始扫描
     */
    public abstract void startScan(Activity activity, DeviceProductBean device, SSidInfoBean router);

    /**
     * 重新绑定
     */
    public abstract void rebind() throws Exception;

    /**
     * 绑定一个设备
     *
     * @param device 需要绑定的设备
     * @see com.calsalio.bind.logic.bean.device.DeviceProductBean
     */
    public abstract void bind(DeviceProductBean device) throws Exception;

    /**
     * 绑定失败
     *
     * @param msg 错误描述
     */
    public abstract void bindFailed(String msg);

    /**
     * 二维码方式绑定
     *
     * @param device 二维码对应的设备
     * @see #qrbind(DeviceProductBean, Context)
     */
    public abstract void qrbind(DeviceProductBean device);

    /**
     * 二维码方式绑定
     *
     * @param device 二维码对应的设备
     * @param c
     */
    public abstract void qrbind(DeviceProductBean device, Context c);


    public abstract void setBindTimeOut(int timeOut);

    public abstract void setScanTimeOut(int timeOut);


    public void setOnBindListener(OnBindListener onBindListener) {
        this.onBindListener = onBindListener;
    }


    public void setOnScanListener(OnScanListener onScanListener) {
        this.onScanListener = onScanListener;
    }


    public void setOnStepListener(OnStepListener onStepListener) {
        this.onStepListener = onStepListener;
    }

    /**
     * Reports a numbered stage to both listeners on the main thread. The step listener gets the
     * stage as a percentage at 25 per stage, so stage 2 gives 50 and stage 4 gives 100.
     * onBindListener is checked again inside the posted task because it can change before the task
     * runs.
     */
    protected void step(final int step, final String message) {
        if (onBindListener != null) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    if (onBindListener != null) {
                        onBindListener.onBindState(step, message);
                    }
                }
            });
        }
        if (onStepListener != null) {
            final int percent = step * 25;
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onStepListener.onStep(percent, message);
                }
            });
        }
    }


    /**
     * Starts the countdown thread if none exists, resetting both counters and running first. The
     * thread holds lock for its whole loop, but lock.wait releases it between ticks, which is what
     * lets switchStep and closeCountDownThread wake it. An interrupt ends the loop through the
     * catch, and the counters are zeroed on any exit.
     */
    protected void createCountDownThread() {
        if (bindThread == null) {
            scanTimeCount = 0;
            bindTimeCount = 0;
            running = true;
            bindThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {//开启倒数计时线程
                            while (running) {
                                switch (step) {
                                    case SCAN:
                                        scanning();
                                        // Scan ticks wait bindingsleeptime and bind ticks a fixed
                                        // second. A notify from switchStep cuts either wait short,
                                        // so a new step takes effect at once.
                                        lock.wait(bindingsleeptime);
                                        break;
                                    case BIND:
                                        bindding();
                                        lock.wait(1000);
                                        break;
                                    case WAIT:
                                        lock.wait();
                                        break;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        scanTimeCount = 0;
                        bindTimeCount = 0;
                    }
                }
            }, "BindCoreStepPresenter-" + ByteUtils.getCurrentTime());
            bindThread.start();
        }
    }

    /**
     * 扫描超时函数
     */
    private void scanning() {
        // Runs once per SCAN tick while lock is held. Past the timeout it fails the scan only when
        // nothing has been found yet and the target is neither BLE nor BLE-WiFi. Once a device was
        // found, ticks past the timeout do nothing, neither failing nor reporting progress.
        scanTimeCount++;
        // With a timeout of 60, the 61st tick is the first to count as over it.
        if (scanTimeCount > ModuleManager.getInstance().getScanTimeOut()) {
            if (!hasDiscover) {
                if (targetDevice != null) {
                    boolean isBle = BleModuleManager.isBle(targetDevice.getBindType());
                    boolean isBleWiFi = BleModuleManager.isBleWiFi(targetDevice.getModuleId());
                    //蓝牙 或者WIFI蓝牙混合模式。不需要出现发现设备超时
                    if (isBle || isBleWiFi) {
                        return;
                    }
                }
                scanFailed("scan time out");
            }
        } else {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    if (running) {
                        // The integer product is divided by 100.0F, so the value sent equals the
                        // tick count: tick 7 gives 700 / 100.0 = 7.0 and reports 7. It reads
                        // scanTimeCount when the task runs, which may already be a later tick.
                        float scale = scanTimeCount * 100 / 100.0F;
                        if (onScanListener != null) {
                            onScanListener.onScanProgress((int) scale);
                        }
                    }
                }
            });
        }
    }

    /**
     * 绑定超时函数
     */
    private void bindding() {
        // Runs once per BIND tick while lock is held. Past the bind timeout it calls bindFailed;
        // otherwise it posts the tick count as progress the same way scanning does.
        bindTimeCount++;
        if (bindTimeCount > ModuleManager.getInstance().getBindTimeOut()) {
            bindFailed("bind time out");
        } else {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    if (running) {
                        float scale = bindTimeCount * 100 / 100.0F;
                        if (onBindListener != null) onBindListener.onBindProgress((int) scale);
                    }
                }
            });
            // Once a device id is known, every tick resends the WiFi module configuration.
            // checkBind creates the status poller only on the first call, since it checks
            // checkBindThread.
            if (!TextUtils.isEmpty(deviceId)) {
                startConfigDevice();
                checkBind();
            }
        }
    }


    /**
     * Wait between SCAN ticks in milliseconds; subclasses can change it to stretch or shrink each
     * scan tick relative to the scan timeout.
     */
    protected int bindingsleeptime = 1000;
    /**
     * Set by onFindDevice and cleared by closeCountDownThread; while true, the scan timeout never
     * fires.
     */
    private boolean hasDiscover = false;

    /**
     * Start and end time of the current status request, which the poller uses to space requests at
     * least a second apart.
     */
    private long start = System.currentTimeMillis();
    private long end = System.currentTimeMillis();

    /**
     * 此方法主要是调用绑定后，开启轮询，向服务器查询，获取设备的绑定状态
     */
    public Thread checkBindThread = null;
    /**
     * Monitor the status poller waits on; the request's completion callback and
     * closeCountDownThread notify it.
     */
    private byte[] checkLock = new byte[0];
    /**
     * Loop flag of the status poller, cleared by closeCountDownThread.
     */
    private boolean checkRunning = true;

    /**
     * 开始配网的时候，就会不断的查询设备是否绑定成功，以使结束当前的"绑定中"界面。
     * 本函数会一直循环调用，只是一个间隔而已
     */
    private void checkBind() {
        // Creates the poller only while checkBindThread is null. Each pass sends one getBindStatus
        // request, waits on checkLock until the completion callback records end and notifies, and
        // then waits out the rest of one second. A reply after 300 ms adds a further 700 ms wait,
        // while a reply after 1500 ms starts the next request at once.
        if (checkBindThread == null) {
            checkRunning = true;
            checkBindThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (checkLock) {
                            while (checkRunning) {
                                start = System.currentTimeMillis();
                                Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "############### checkBind　" + deviceId);
                                if (!TextUtils.isEmpty(deviceId)) {
                                    Subscription s = ApiBind.getInstance().getBindStatus(deviceId).subscribe(new Action1<ApiResult<DeviceBean>>() {
                                        @Override
                                        public void call(ApiResult<DeviceBean> getbackDeviceBean) {
                                            if (getbackDeviceBean != null) {
                                                // Success also needs data and a still-set deviceId,
                                                // so a reply that arrives after closeCountDownThread
                                                // cleared deviceId is ignored.
                                                if (getbackDeviceBean.getCode() == 0) {//目前0的时候就可以说明绑定成功了
                                                    DeviceBean deviceBean = getbackDeviceBean.getData();
                                                    if (null != deviceBean && null != deviceId) {
                                                        String step4 = null;
                                                        if (AppDelegate.getAppContext() != null) {
                                                            step4 = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_4);
                                                        }
                                                        // Stage 4 is reported and both threads are closed
                                                        // before onBindSucess. That callback is called
                                                        // directly on the thread Rx delivers the reply on,
                                                        // not through mDelivery.
                                                        step(4, step4);
                                                        bindFinish();
                                                        if (onBindListener != null) onBindListener.onBindSucess(deviceBean);
                                                        Logc.w("uu==############### bind sucessfull:　" + deviceBean.getMacAddress());
                                                    }
                                                } else {
                                                    // A non-zero code only records a failure reason. The
                                                    // poller keeps going, and only the bind timeout or
                                                    // another path ends the session.
                                                    if (AppDelegate.getAppContext() != null) {
                                                        String step4Failed = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_4_failed);
                                                        String deviceFailed = AppDelegate.getAppContext().getResources().getString(R.string.bind_error_device_commnic_server_failed);
                                                        ModuleManager.getInstance().setBindFailedReason(step4Failed + deviceFailed);
                                                    }

                                                }

                                            }

                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {

                                            if (AppDelegate.getAppContext() != null) {
                                                String step4Failed = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_4_failed);
                                                String networkFailed = AppDelegate.getAppContext().getResources().getString(R.string.bind_error_mobile_network_exception);
                                                ModuleManager.getInstance().setBindFailedReason(step4Failed + networkFailed);
                                            }
                                            // The failure reason is recorded in any case, but only
                                            // a non-null throwable reaches bindFailed.
                                            if (throwable != null) {
                                                bindFailed(throwable.getMessage());
                                                throwable.printStackTrace();
                                            }
                                        }
                                    }, new Action0() {
                                        @Override
                                        public void call() {
                                            // Completion records the end time and wakes the
                                            // poller. Taking checkLock to notify is possible only
                                            // while the poller is inside wait.
                                            end = System.currentTimeMillis();
                                            synchronized (checkLock) {
                                                checkLock.notifyAll();
                                            }
                                        }
                                    });
                                    subscriptions.add(s);
                                }
                                checkLock.wait();
                                long elapsed = end - start;
                                if (elapsed < 1000)
                                    checkLock.wait(1000 - elapsed);
                                start = end = 0;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            checkBindThread.setName("checkBindThread");
            checkBindThread.start();
        }
    }

    //设备发现
    private IDeviceDiscover<DeviceProductBean> iDeviceDiscover = new IDeviceDiscover<DeviceProductBean>() {
        // Logs each non-null device, then passes the whole array, nulls included, to onFindDevice,
        // which marks the scan as having found something.
        @Override
        public void onDiscover(DeviceProductBean... devices) {
            if (devices != null && devices.length > 0) {
                for (DeviceProductBean device : devices) {
                    if (device != null) {
                        Logc.i("发现设备 Mac["+device.getDeviceMacAddr()+"] mode["+device.getBindMode()+"] 模组ID["
                                +device.getModuleId()+"] 大类["+device.getDeviceTypeId()+"] 小类["+device.getDeviceSubtypeId()+"] "+device.getRadioCastName());
                    }
                }
                onFindDevice(devices);
            }
        }

        @Override
        public void onConnecting(ModuleType type) {
            // Only AP-mode connecting reports stage 2, shown as 50 percent on the step listener.
            if (type == ModuleType.AP) {
                String step2=null;
                if(AppDelegate.getAppContext()!=null){
                    step2 = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_2);
                }
                step(2, step2);
            }
        }

        // Switching to WAIT parks the countdown thread with no scan timeout until another step is
        // set or the session is closed.
        @Override
        public void onScanFinish() {
            Logc.i("=======================** onScanFinish");
            //扫描完成后结束本步骤。（该方法谨慎调用）
            switchStep(Step.WAIT);
        }

        // Any scan error goes through scanFailed, which closes both threads and stops config
        // before the listener hears of it.
        @Override
        public void onScanFailed(Throwable throwable) {
            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "=======================** no device found" + throwable.getMessage());
            scanFailed(throwable.getMessage());
        }

        // The countdown starts when the module reports that scanning began; later calls reuse the
        // existing thread.
        @Override
        public void onStartScan() {
            createCountDownThread();
        }
    };

    /**
     * Asks ModuleManager to start discovery for the device with this listener. A true result
     * starts the countdown, a false one leaves it unstarted, and an error fails the scan. The
     * subscription is kept so release can cancel it.
     */
    protected void build(Activity activity, DeviceProductBean device, SSidInfoBean router) {

        Subscription s = ModuleManager.getInstance().build(device, router, iDeviceDiscover, activity).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean)
                    createCountDownThread();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                scanFailed(throwable.getMessage());
            }
        });
        subscriptions.add(s);
    }

    /**
     * Resets both tick counters so the new step's timeout starts from zero, then notifies lock
     * from a short-lived thread. The caller never blocks on lock while the countdown thread is
     * inside a tick, and the loop picks up the new step right away.
     */
    protected void switchStep(Step step) {
        this.step = step;
        scanTimeCount = 0;
        bindTimeCount = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }, "switchStep").start();
    }

    /**
     * Discovery is no longer needed once binding starts, so module config is stopped right after
     * the step changes.
     */
    protected void switchToBindStep() {
        switchStep(Step.BIND);
        //不需要发现了，直接停止配置
        ModuleManager.getInstance().stopConfig();
    }

    /**
     * Ends both threads: it interrupts them, clears the loop flags, the device id and the
     * discovery flag, and nulls the thread fields so the create methods can start fresh ones. Each
     * monitor is then notified from its own short-lived thread, so a loop still in wait sees the
     * cleared flag without the caller blocking on the lock.
     */
    private void closeCountDownThread() {

        hasDiscover = false;
        if (bindThread != null) {
            bindThread.interrupt();
        }
        if (checkBindThread != null) {
            checkBindThread.interrupt();
        }
        deviceId = null;
        running = false;
        checkRunning = false;
        scanTimeCount = 0;
        bindTimeCount = 0;
        bindThread = null;
        checkBindThread = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (checkLock) {
                    checkLock.notifyAll();
                }
            }
        }, "closeCheckBindThread").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }, "closeCountDownThread").start();

    }

    /**
     * Marking a discovery here is what stops scanning from failing on timeout; the list update
     * itself is posted to the main thread.
     */
    protected void onFindDevice(final DeviceProductBean... device) {
        hasDiscover = true;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (onScanListener != null) {
                    onScanListener.onUpdateScanList(device);
                }
            }
        });
    }

    /**
     * Closes the threads and stops config before posting onScanFailed, then starts
     * LogIntentService with mActivity.
     */
    protected void scanFailed(final String msg) {
        scanFinish();

        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (onScanListener != null) {
                    onScanListener.onScanFailed(msg);
                }
            }
        });

        LogIntentService.startService(mActivity);
    }

    /**
     * scanFinish stops discovery config, bindFinish stops the WiFi module config, and stopAll does
     * both; all three close the threads first.
     */
    protected void scanFinish() {
        closeCountDownThread();
        ModuleManager.getInstance().stopConfig();
    }

    protected void bindFinish() {
        closeCountDownThread();
        ModuleManager.getInstance().stopConfigWiFiModule(AppDelegate.getAppContext());
    }

    protected void stopAll() {
        closeCountDownThread();
        ModuleManager.getInstance().stopConfig();
        ModuleManager.getInstance().stopConfigWiFiModule(AppDelegate.getAppContext());
    }

    /**
     * Calls the HTTP bind for the device. On a reply with a device id it stores the id and
     * branches on targetDevice's bind type, so targetDevice must already be set. A null device
     * does nothing.
     */
    protected void basicBind(final DeviceProductBean selectDevice) {
        if (null == selectDevice) {
            return;
        }
        Subscription bindSubscription = ApiBind.getInstance().bind(selectDevice).subscribe(new Action1<BindSucessBean>() {
            @Override
            public void call(BindSucessBean bind) {
                Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "uu ############### 调用http的bind接口成功 " + bind);
                // Does nothing if a countdown thread already exists.
                createCountDownThread();
                // For non-BLE targets, the user key from the reply goes into the server info,
                // targetDevice is replaced by the selected device and the WiFi module config is
                // sent. BLE targets move straight to the BIND step.
                if (null != bind && !TextUtils.isEmpty(bind.getDeviceId())) {
                    deviceId = bind.getDeviceId();
                    //混合模式与ble模式的区分
                    if (!BleModuleManager.isBle(targetDevice.getBindType())) {
                        if (null != serverInfoBean) {
                            serverInfoBean.setUserKey(bind.getUserKey());
                        }
                        //重新赋值，区别于ble
                        targetDevice = selectDevice;
                        startConfigDevice();
                    } else {
                        switchToBindStep();
                    }
                } else {
                    // A successful call without a device id records a stage-3 reason and fails the
                    // bind.
                    Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu ############### 调用http成功，但是device为null");
                    if (AppDelegate.getAppContext() != null) {
                        String step3Failed = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_3_failed);
                        String failed = AppDelegate.getAppContext().getResources().getString(R.string.bind_failed_deviceId_null);
                        ModuleManager.getInstance().setBindFailedReason(step3Failed + failed);
                    }
                    bindFailed("uu call bind error for deviceId");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                //混合模式或者HetAp
                boolean flag = ModuleManager.getInstance().isHybirdOrHetAp(selectDevice.getModuleId());
                Logc.e("uu=======bind.isHibird or hetap:" + flag + " " + throwable.getMessage());
                if (flag) {
                    mDelivery.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (running)
                                basicBind(selectDevice);
                        }
                    }, 500);
                } else {
                    if (throwable instanceof UnknownHostException) {
                        if (AppDelegate.getAppContext() != null) {
                            String step3Failed = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_3_failed);
                            String mobile_network_exception = AppDelegate.getAppContext().getResources().getString(R.string.bind_error_mobile_network_exception);
                            ModuleManager.getInstance().setBindFailedReason(step3Failed + mobile_network_exception);
                        }
                    } else {
                        if (AppDelegate.getAppContext() != null) {
                            String step3Failed = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_3_failed);
                            String bind_failed_http_bind = AppDelegate.getAppContext().getResources().getString(R.string.bind_failed_http_bind);
                            ModuleManager.getInstance().setBindFailedReason(step3Failed + bind_failed_http_bind);
                        }
                    }
                    bindFailed("basicBind:" + throwable.getMessage());
                }

            }
        });
        subscriptions.add(bindSubscription);
    }

    /**
     * Sends the server address, the port cast to short, the user key, and the device's address and
     * port to the WiFi module; the boolean is true only for protocol version 11. It does nothing
     * until both targetDevice and serverInfoBean are set.
     */
    private void startConfigDevice() {
        if (null != targetDevice && null != serverInfoBean) {
            ModuleManager.getInstance().startConfigWiFiModule(serverInfoBean.getServerIp(),
                    (short) serverInfoBean.getServerPort(), serverInfoBean.getUserKey(), targetDevice.getIp(),
                    targetDevice.getProtocolVersion() == 11, targetDevice.getPort());
        }
    }

    /**
     * Server info used by the bind flow; wifiBindBiz fills it and basicBind gives it the user key.
     */
    private ServerInfoBean serverInfoBean;

    /**
     * After a one-second delay on the main thread, fetches the bind config. A preset serverBean
     * wins over the fetched value, and the method goes on to basicBind only when it has some
     * server info.
     */
    protected void wifiBindBiz(final DeviceProductBean selectDevice) {
        mDelivery.postDelayed(new Runnable() {
            @Override
            public void run() {
                Subscription infoSubcription = ApiBind.getInstance().getBindConfig().subscribe(new Action1<ServerInfoBean>() {
                    @Override
                    public void call(ServerInfoBean serverInfoBean) {
                        // The callback parameter shadows the field, so the field is reached
                        // through AbstractBindLogic.this.
                        AbstractBindLogic.this.serverInfoBean = serverBean;
                        if (null == AbstractBindLogic.this.serverInfoBean) {
                            AbstractBindLogic.this.serverInfoBean = serverInfoBean;
                        }
                        if (null != AbstractBindLogic.this.serverInfoBean) {
                            basicBind(selectDevice);
                        } else {
                            if (AppDelegate.getAppContext() != null) {
                                String step3Failed = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_3_failed);
                                String error_server_info = AppDelegate.getAppContext().getResources().getString(R.string.bind_error_server_info);
                                ModuleManager.getInstance().setBindFailedReason(step3Failed + error_server_info);
                            }
                            bindFailed("get Server Info error");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        // A fetch error fails the bind first and then records a stage-1 reason.
                        bindFailed("wifiBindBiz:" + throwable.getMessage());
                        if (AppDelegate.getAppContext() != null) {
                            String step3Failed = AppDelegate.getAppContext().getResources().getString(R.string.bind_step_1_failed);
                            String error_server_info = AppDelegate.getAppContext().getResources().getString(R.string.bind_failed_server_info);
                            ModuleManager.getInstance().setBindFailedReason(step3Failed + error_server_info);
                        }


                    }
                });
                subscriptions.add(infoSubcription);
            }
        }, 1000);
    }


    protected void bleBindBiz(DeviceProductBean selectDevice) {
        basicBind(selectDevice);

    }


    /**
     * A null device or one without a bind code goes through wifiBindBiz, which fetches server info
     * first. Devices with a bind code skip that and bind after 500 ms.
     */
    private void issuesHetApBind(final DeviceProductBean selectDevice) {
        if (null == selectDevice || TextUtils.isEmpty(selectDevice.getBindCode())) {
            wifiBindBiz(selectDevice);
        } else {
            Logc.i("uu ======issuesHetApBind " + selectDevice.getDeviceMacAddr());
            mDelivery.postDelayed(new Runnable() {
                @Override
                public void run() {
                    basicBind(selectDevice);
                }
            }, 500);
        }
    }

    protected void apBindBiz(DeviceProductBean selectDevice) {
        issuesHetApBind(selectDevice);
    }


    /**
     * Posts one firmware version with the type's ordinal as its kind. A success for MCU chains
     * straight into posting the Bluetooth version as BLE, and a success for BLE switches to the
     * BIND step. Any non-zero code or error fails the bind, so the BIND step is reached only after
     * both posts succeed.
     */
    private void submitBleVersion(final DeviceProductBean selectDevice, final String version, final BleModuleTwoRomImpl.VersionType type) {
        if (null == selectDevice) {
            return;
        }
        Subscription bindSubscription = ApiBind.getInstance().setBleVersion(selectDevice, version,
                type.ordinal()).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult apiResult) {
                if (apiResult.getCode() == 0) {
                    if (type == BleModuleTwoRomImpl.VersionType.MCU) {
                        submitBleVersion(selectDevice, selectDevice.getBluetoothVersion(),
                                BleModuleTwoRomImpl.VersionType.BLE);
                    } else {
                        switchToBindStep();
                    }
                } else {
                    bindFailed("submitBleVersion:" + apiResult.getCode());
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                bindFailed("basicBind:" + throwable.getMessage());
            }
        });
        subscriptions.add(bindSubscription);
    }

    public DeviceProductBean getTargetDevice() {
        return targetDevice;
    }

    /**
     * Behaves like bleBindBiz: a null device does nothing and any other goes to basicBind.
     */
    protected void bleBindBiznew1(DeviceProductBean selectDevice) {
        if (null == selectDevice) {
            return;
        }
        if (null != selectDevice) {
            basicBind(selectDevice);
        }

    }

    /**
     * Binds through HTTP like basicBind, but copies the returned id into both deviceId and the
     * device before starting the MCU-then-BLE version chain. It neither touches serverInfoBean nor
     * records a failure reason.
     */
    protected void bleBindBiznew(final DeviceProductBean selectDevice) {
        if (null == selectDevice) {
            return;
        }
        Subscription bindSubscription = ApiBind.getInstance().bind(selectDevice).subscribe(new Action1<BindSucessBean>() {
            @Override
            public void call(BindSucessBean bind) {
                Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "uu ############### 调用http的bind接口成功 " + bind);
                createCountDownThread();
                if (null != bind && !TextUtils.isEmpty(bind.getDeviceId())) {
                    deviceId = bind.getDeviceId();
                    selectDevice.setDeviceId(bind.getDeviceId());
                    submitBleVersion(selectDevice, selectDevice.getMcuVersion(),
                            BleModuleTwoRomImpl.VersionType.MCU);
                } else {
                    Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu ############### 调用http成功，但是device为null");
                    bindFailed("uu call bind error for deviceId");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();

                bindFailed("basicBind:" + throwable.getMessage());
            }
        });
        subscriptions.add(bindSubscription);
    }

    /**
     * Drops every pending main-thread task, including progress posts and delayed retries, then
     * unsubscribes and removes each stored subscription. Iteration holds the list's own lock, as a
     * synchronized list requires, so concurrent adds wait until it finishes.
     */
    public void release() {
        mDelivery.removeCallbacksAndMessages(null);
        if (null != subscriptions && !subscriptions.isEmpty()) {
            synchronized (subscriptions) {
                Iterator<Subscription> it = subscriptions.iterator();
                while (it.hasNext()) {
                    Subscription subscription = it.next();
                    subscription.unsubscribe();
                    it.remove();
                }
            }
        }
    }

}
