/*
 * Controls a WiFi device over two paths: server polling and sending through deviceApi, and a local
 * UDP link through the shared DeviceStateManager. onInit stores the parameters and starts a
 * background thread that polls all data every interval milliseconds. It also asynchronously
 * fetches the product config that decides which data kinds and UDP are supported. The polling
 * thread and a wake thread share the lock object, and switchMode nudges the poller, which parks
 * while isWait or isUdp is set. The UDP observer flips isUdp as the local link comes and goes, and
 * onRelease stops both threads and stops the UDP service once no instance still uses it.
 */
package com.calsalio.device.sdk;

import android.text.TextUtils;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.DeviceConfigBean;
import com.calsalio.device.logic.control.manager.DeviceStateManager;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.logic.control.manager.ob.IDeviceObserver;
import com.calsalio.device.sdk.base.DeviceControlSDK;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.device.sdk.callback.OnSendListener;
import com.calsalio.log.Logc;
import com.calsalio.udp.wifi.utils.ByteUtils;
import com.calsalio.xml.protocol.coder.exception.EncodeException;

import java.util.HashSet;
import java.util.Set;

import rx.functions.Action1;

/**
 * WiFi设备控制类
 */
public class WiFiDeviceControlSDK extends DeviceControlSDK<String, DeviceParamBean> {

    /**
     * Set in onInit and read by the send path, the poller and the observer; the config callback
     * later overwrites its support flags.
     */
    private DeviceParamBean paramBean;

    public WiFiDeviceControlSDK(DeviceBean bean) {
        super(bean);
    }

    @Override
    protected void onInit(DeviceParamBean paramBean, DeviceJsonBean bean, boolean isSucess) {

        this.paramBean = paramBean;
        // A positive interval from the parameters replaces the 5000 ms default; zero or a negative
        // value keeps the default.
        if (this.paramBean.interval > 0) {
            interval = this.paramBean.interval;
        }

        //开启定时获取数据线程
        startDevDataByLoopThread();

        // The lookup is asynchronous, so polls and sends made before it returns use the flags the
        // parameters came with. A failed lookup is ignored and leaves those flags unchanged.
        deviceApi.getDeviceConfig(this.bean.getProductId(), new Action1<DeviceConfigBean>() {
            @Override
            public void call(DeviceConfigBean deviceConfigBean) {

                if (deviceConfigBean == null) {
                    return;
                }

                DeviceConfigBean.DevicedataBean devicedataBean = deviceConfigBean.getDevicedata();
                if (devicedataBean != null) {
                    //获取配置功能是否支持

                    int config = devicedataBean.getConfigdata();
                    // A value of 0 means supported: configdata 0 sets supportConfig true and any
                    // other value sets it false; run and error follow the same rule.
                    WiFiDeviceControlSDK.this.paramBean.supportConfig = (config == 0);

                    int run = devicedataBean.getRundata();
                    WiFiDeviceControlSDK.this.paramBean.supportRun = (run == 0);


                    int error = devicedataBean.getErrordata();
                    WiFiDeviceControlSDK.this.paramBean.supportError = (error == 0);

                    int dataType = devicedataBean.getDatatype();
                    // Inverted rule for UDP: only datatype 1 disables it, and every other value
                    // enables it.
                    WiFiDeviceControlSDK.this.paramBean.supportUdp = (dataType != 1);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

        // onUdpInit reads supportUdp as it stands at this moment, which may be before the config
        // lookup has set it.
        if (isSucess) {
            onUdpInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing isWait and waking the poller resumes timed polling, and the direct fetch gets
        // fresh data at once instead of after a full interval.
        isWait = false;
        if (check != null) {
            switchMode();
        }
        getDeviceAllData();
    }

    /**
     * Only OFFLINE (2) counts as not ready. Every other value, including 0, is treated as ready.
     */
    @Override
    protected boolean isDeviceAlready() {
        int onlineStatus = bean.getOnlineStatus();
        return (onlineStatus != DeviceStatusEnum.OFFLINE.getStatus());
    }

    @Override
    protected void onSend(String command, final OnSendListener listener) {

        // This local isUdp, asked from DeviceStateManager by MAC, shadows the field. The command
        // goes over UDP only when the manager reports the link and the product allows UDP.
        boolean isUdp = DeviceStateManager.getInstance().isUdp(bean.getMacAddress());

        if (isUdp && paramBean.supportUdp) {
            Logc.i("小循环发送数据");
            try {
                DeviceStateManager.getInstance().send(command, bean.getUserKey().getBytes(), bean.getMacAddress(), new com.calsalio.udp.wifi.callback.OnSendListener() {
                    @Override
                    public void onSendSucess(int cookie, Object obj) {
                        Logc.i("小循环发送数据 成功");
                        if (listener != null) {
                            listener.onSucess();
                        }
                    }

                    @Override
                    public void onSendFailed(int cookie, Object obj, Throwable e) {
                        Logc.e("小循环发送数据 失败" + (e == null ? "null" : e.getMessage()));

                        // The caller hears of the failure first, with -2 for an encoding error and
                        // -1 otherwise. The command is then resent to the server with the same
                        // listener, so one send can report a failure and later the server's
                        // result.
                        if (listener != null) {
                            if (e instanceof EncodeException) {
                                listener.onFailed(-2, e);
                            } else {
                                listener.onFailed(-1, e);
                            }
                        }
                        // Wakes the polling loop, which polls the server once before it checks its
                        // flags again.
                        switchMode();

                        sendToServer(command, listener);
                    }
                });
            } catch (Exception e) {
                // An exception thrown while starting the UDP send takes the same fallback as a
                // reported failure, always with code -1.
                Logc.e("小循环发送数据 失败", e.toString());

                if (listener != null) {
                    listener.onFailed(-1, e);
                }

                switchMode();
                sendToServer(command, listener);
            }
        } else {
            sendToServer(command, listener);
        }
    }

    private void sendToServer(String command, OnSendListener listener) {
        Logc.i("大循环发送数据");
        deviceApi.send(bean, command, listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the polling thread exists: isWait makes the observer drop UDP data and the
        // poller park on its next pass.
        if (check != null) {
            isWait = true;
            switchMode();
        }
    }

    @Override
    protected void onRelease() {

        // running is cleared before the interrupts. The wake thread can then leave its loop after
        // a final notifyAll, and the interrupted poller exits through its InterruptedException
        // handler.
        if (check != null) {
            running = false;
            if (wake != null) {
                wake.interrupt();
            }
            wake = null;
            check.interrupt();
            check = null;
        }

        // Teardown runs if the product supports UDP or this instance actually started it;
        // udpStarted is cleared so a second release skips it.
        if (paramBean.supportUdp || udpStarted) {
            udpStarted = false;
            DeviceStateManager.getInstance().unRegisterKeepAlive(bean.getMacAddress());
            DeviceStateManager.getInstance().unregisterObserver(deviceObserver);

            //注销udpserver
            delegateSets.remove(this);
            // The UDP service is shared, so it stops only when the last registered instance has
            // left delegateSets.
            if (delegateSets.isEmpty()) {
                DeviceStateManager.getInstance().stopUdpService();
            }
        }
    }

    /**
     * Static and shared by all instances; it holds those that registered a UDP keep-alive and
     * works as a count of users of the shared UDP service.
     */
    private static Set<WiFiDeviceControlSDK> delegateSets = new HashSet<>();

    //是否已启动小循环
    private boolean udpStarted = false;

    public void onUdpInit() {
        if (!paramBean.supportUdp) {
            return;
        }

        // Set before the MAC check, so the service and observer start even with an empty MAC; only
        // an instance with a MAC joins delegateSets.
        udpStarted = true;
        DeviceStateManager.getInstance().startUdpService();
        DeviceStateManager.getInstance().registerObserver(deviceObserver);

        if (bean != null && !TextUtils.isEmpty(bean.getMacAddress())) {
            DeviceStateManager.getInstance().registerKeepAlive(bean.getMacAddress());
        } else {
            return;
        }

        delegateSets.add(this);
    }

    //定时获取数据线程
    private Thread check = null;

    public void startDevDataByLoopThread() {
        if (check == null) {
            check = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            // The loop runs under lock. While isWait or isUdp is set it waits for
                            // a notify; it then polls once and waits up to interval ms, and a
                            // notify cuts that wait short. After waking from the flag wait it
                            // always polls once before the flags are checked again.
                            while (running) {
                                if (isWait || isUdp) { //中断
                                    lock.wait();
                                }
                                getDeviceAllData();
                                lock.wait(interval);
                            }
                        }
                    } catch (InterruptedException e) {
                        // Reached when onRelease interrupts the thread; the loop is left and the
                        // thread ends.
                        e.printStackTrace();
                    }
                }
            });
            check.setName("device-thread");
            check.start();
        }
    }

    //控制线程变量
    private boolean running = true;

    /**
     * Shared monitor for the polling and wake threads; every wait and notify here goes through it.
     */
    private byte[] lock = new byte[]{};

    /**
     * Created by the first switchMode; later calls interrupt it so that it notifies the poller
     * again.
     */
    private Thread wake = null;

    private long interval = 5000;

    //是否等待标记
    protected boolean isWait = false;

    //切换模式
    protected void switchMode() {

        // An interrupt throws the waiting wake thread out of lock.wait; it loops and calls
        // notifyAll, waking the poller. On the first call the thread is created instead, and its
        // first pass sends one notify.
        if (wake != null) {
            wake.interrupt(); //中断睡眠线程
        } else {
            wake = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        while (true) {
                            lock.notifyAll();
                            Logc.d("#########switchMode# " + ByteUtils.getCurrentTime());
                            // Once running is false, the thread exits after this last notify.
                            if (!running) {
                                break;
                            }
                            try {
                                lock.wait();  //释放锁，等待被唤醒
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, "switchMode-" + ByteUtils.getCurrentTime());
            wake.start();
        }
    }

    public void getDeviceAllData() {
        if (bean != null && deviceApi != null) {
            // Each data kind is requested only if the product supports it; nothing is fetched
            // while bean or deviceApi is null.
            if (paramBean.supportConfig) {
                deviceApi.getConfigFromServer(bean);
            }
            if (paramBean.supportRun) {
                deviceApi.getRunFromServer(bean);
            }
            if (paramBean.supportError) {
                deviceApi.getErrorFromServer(bean);
            }
        }
    }

    /**
     * 设备状态 回调
     */
    private IDeviceObserver deviceObserver = new IDeviceObserver() {

        @Override
        public void onConfigReceive(byte[] devId, String configData) {

            // Data is dropped when the product lacks this kind or while paused (isWait); the run
            // and error callbacks apply the same two checks.
            if (!paramBean.supportConfig) {
                return;
            }

            if (isWait) {
                return;
            }

            Logc.d(this.getClass().getSimpleName(), "onConfigReceive:" + configData);
            if (onDeviceDataListener != null) {
                onDeviceDataListener.onDeviceDataRecv(DevType.DEV_CONFIG, configData);
            }
        }

        @Override
        public void onRunReceive(byte[] devId, String runData) {

            if (!paramBean.supportRun) {
                return;
            }


            if (isWait) {
                return;
            }

            Logc.d(this.getClass().getSimpleName(), "onRunReceive:" + runData);


            if (onDeviceDataListener != null) {

                onDeviceDataListener.onDeviceDataRecv(DevType.DEV_RUN, runData);
            }

            //小循环心跳后更新状态
            if (bean.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                // The server run fetch happens only while the bean still reports OFFLINE; run
                // packets for a device already seen as online cause no server call.
                deviceApi.getRunFromServer(bean);
            }
        }


        @Override
        public void onErrorReceive(byte[] devId, String errorData) {

            if (!paramBean.supportError) {
                return;
            }

            if (isWait) {
                return;
            }
            Logc.d(this.getClass().getSimpleName(), "onErrorReceive:" + errorData);

            if (onDeviceDataListener != null) {
                onDeviceDataListener.onDeviceDataRecv(DevType.DEV_ERR, errorData);
            }
        }

        @Override
        public void onDeviceOnlineListener(final boolean online, String mac) {

            // Events for other devices are ignored; MACs compare case-insensitively, so "aa:bb"
            // matches "AA:BB".
            if (TextUtils.isEmpty(mac) || !bean.getMacAddress().equalsIgnoreCase(mac)) {
                return;
            }

            Logc.e("[" + mac + (online ? "] 小循环在线" : "]小循环离线") + "===当前小循环标志:" + isUdp);

            // Only real transitions act. Going online notifies the listener, sets isUdp and wakes
            // the poller so it parks. Going offline clears isUdp and wakes the poller to resume
            // server polling, with no listener call.
            if (online) {
                if (!isUdp) {
                    //切换成小循环模式
                    Logc.i("#### 切换成小循环");
                    if (onDeviceDataListener != null) {
                        onDeviceDataListener.onDeviceUdpOnLine();
                    }
                    isUdp = true;
                    switchMode();
                }
            } else { //小循环离线
                if (isUdp) {
                    isUdp = false;
                    Logc.i("#### 切换大循环");
                    //切换成大循环模式
                    switchMode();
                }
            }
        }


        @Override
        public String getTargetDeviceMacAddress() {
            if (bean == null) {
                return null;
            }
            return bean.getMacAddress();
        }
    };
}
