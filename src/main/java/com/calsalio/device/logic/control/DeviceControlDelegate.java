/*
 * Drives one WiFi device for a page. onCreate loads the product's protocol and feature
 * configuration from the server, and that configuration decides which data kinds are polled and
 * whether a UDP link is registered. onResume starts one daemon thread that fetches config, run and
 * error data on a fixed delay and hands the JSON to OnUpdateInView. onPause stops that thread, and
 * onDestroy also unregisters UDP and drops the view. send reworks the JSON through
 * ProtocolManager, tries UDP when allowed and reachable, and falls back to the server; run fetches
 * also update the device's cached online status.
 */
package com.calsalio.device.logic.control;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.bean.DeviceConfigBean;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.logic.control.manager.DeviceStateManager;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.logic.control.manager.ob.IDeviceObserver;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * WiFi 设备控制代理：创建时加载协议和设备功能配置；恢复后定时从服务器取控制、运行、故障数据
 * 交给 OnUpdateInView；发送时设备在局域网可达则走 UDP（小循环），否则由服务器下发（大循环）。
 * 回调都在主线程。不用时必须调用 onDestroy。
 */
public class DeviceControlDelegate {

    private static final String TAG = DeviceControlDelegate.class.getSimpleName();
    /**
     * Used when paramBean.interval is zero or negative.
     */
    private static final long DEFAULT_INTERVAL = 5000;
    /** 延时更新界面：发送后这段时间内不把设备数据推给界面 */
    private static final int UPDATE_VIEW_DELAY = 5000;

    /**
     * Set only by onCreate. onResume and send check it for null, and everything else is reached
     * only after one of them.
     */
    private DeviceBean device;
    /**
     * Replaced by the caller's bean when one is given, and getDeviceConfig later overwrites its
     * support flags, so the caller's object changes too.
     */
    private DeviceParamBean paramBean = new DeviceParamBean();
    private OnUpdateInView onUpdateInView;
    private DeviceConfigBean deviceConfig;
    /**
     * Main-thread handler for the update-view timer and for posting send results.
     */
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while polling runs, and only the synchronized lifecycle methods create or
     * clear it.
     */
    private ScheduledExecutorService poller;
    /**
     * Keeps registration and unregistration of the observer and keep-alive to once each.
     */
    private boolean udpRegistered;
    /**
     * Set by onDestroy and never cleared, so a late onResume or a configuration result that
     * arrives after destroy does nothing.
     */
    private boolean destroyed;

    /**
     * Releases the view's hold UPDATE_VIEW_DELAY ms after the last delayed send.
     */
    private final Runnable updateViewFlagRunnable = new Runnable() {
        @Override
        public void run() {
            if (onUpdateInView != null) {
                onUpdateInView.setUpdateViewStatus(false);
            }
        }
    };

    /**
     * @param deviceBean 要控制的设备，null 时什么也不做
     * @param param      轮询间隔和支持的数据种类，null 用默认值
     */
    public void onCreate(DeviceBean deviceBean, DeviceParamBean param) {
        // With a null device, onResume returns early and send reports "device is null.".
        if (deviceBean == null) {
            return;
        }
        device = deviceBean;
        if (param != null) {
            paramBean = param;
        }
        // Both requests are asynchronous, so polling uses paramBean's initial flags until the
        // configuration arrives, and UDP stays off until that result or its failure calls
        // startUdp.
        getProtocolData();
        getDeviceConfig(device.getProductId());
    }

    public void setOnUpdateInView(OnUpdateInView onUpdateInView) {
        this.onUpdateInView = onUpdateInView;
    }

    public synchronized void onResume() {
        if (device == null || destroyed) {
            return;
        }
        // 先按缓存状态更新一次在线/离线
        if (onUpdateInView != null) {
            // Only these two cached states are pushed, and any other value sends nothing here.
            if (device.getOnlineStatus() == DeviceStatusEnum.SERVER_ONLINE.getStatus()) {
                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
            } else if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
            }
        }
        // A repeat onResume while polling is a no-op, so there is never more than one poller
        // thread.
        if (poller == null) {
            // Example: interval 0 uses 5000 ms, and interval 3000 waits 3 s after each round ends.
            // A round only starts the requests, so it ends almost at once.
            long interval = paramBean.interval > 0 ? paramBean.interval : DEFAULT_INTERVAL;
            poller = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "device-poll-" + device.getDeviceId());
                // As a daemon thread it never keeps the process alive.
                t.setDaemon(true);
                return t;
            });
            poller.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Runs on the poller thread and only starts requests, whose results
                    // DeviceApi's transformers deliver on the main thread.
                    getDataFromServer();
                }
            }, 0, interval, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void onPause() {
        // Stops only polling: the UDP observer stays registered, so local reports still reach the
        // view while paused.
        stopPolling();
    }

    /** 可重复调用 */
    public synchronized void onDestroy() {
        // Set first so that a configuration result arriving later finds startUdp closed.
        destroyed = true;
        stopPolling();
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        // The flag is cleared before unregistering, so a repeated onDestroy skips this block.
        if (udpRegistered && device != null) {
            udpRegistered = false;
            DeviceStateManager.getInstance().unRegisterKeepAlive(device.getMacAddress());
            DeviceStateManager.getInstance().unregisterObserver(deviceObserver);
        }
        // Requests already in flight find the view null and skip their view updates.
        onUpdateInView = null;
    }

    public DeviceConfigBean getDeviceConfig() {
        return deviceConfig;
    }

    /**
     * 发送控制 json
     *
     * @param isDelayedUpdateView 为 true 时发送后 5 秒内不更新界面（每次发送重新计时）
     */
    public void send(String json, final ICtrlCallback callback, boolean isDelayedUpdateView) {
        // failed posts the error to the main thread rather than calling the callback here.
        if (device == null) {
            failed(callback, new Exception("device is null."));
            return;
        }
        if (TextUtils.isEmpty(json)) {
            failed(callback, new Exception("json is null."));
            return;
        }
        // Each delayed send restarts the timer, because the pending runnable is removed before a
        // new one is posted. Example: sends at 0 s and 3 s release the view at 8 s.
        if (isDelayedUpdateView && onUpdateInView != null) {
            onUpdateInView.setUpdateViewStatus(true);
            mDelivery.removeCallbacks(updateViewFlagRunnable);
            mDelivery.postDelayed(updateViewFlagRunnable, UPDATE_VIEW_DELAY);
        }

        PacketDataBean packet = new PacketDataBean();
        packet.setJson(json);
        // The type id is narrowed to short and the subtype to byte, so out-of-range values wrap; a
        // subtype of 300 becomes 44.
        packet.setDeviceType((short) device.getDeviceTypeId());
        packet.setDeviceSubType((byte) device.getDeviceSubtypeId());
        packet.setDeviceMac(device.getMacAddress());
        // ProtocolManager may return a reworked JSON built from the packet, and a null or empty
        // result keeps the caller's JSON.
        String retJson = ProtocolManager.getInstance().calcUpdateFlag(packet);
        if (!TextUtils.isEmpty(retJson)) {
            json = retJson;
        }

        // UDP is used only when the product allows it (datatype not 1) and DeviceStateManager
        // reports the MAC reachable at this moment. Otherwise the command goes to the server.
        if (paramBean.supportUdp && DeviceStateManager.getInstance().isUdp(device.getMacAddress())) {
            sendByUdp(json, callback);
        } else {
            sendToServer(json, callback);
        }
    }

    private void sendByUdp(final String json, final ICtrlCallback callback) {
        Logc.i("小循环发送数据");
        // A missing user key is sent as an empty byte array.
        String userKey = device.getUserKey();
        try {
            DeviceStateManager.getInstance().send(json, userKey == null ? new byte[0] : userKey.getBytes(), device.getMacAddress(),
                    new com.calsalio.udp.wifi.callback.OnSendListener() {
                        @Override
                        public void onSendSucess(int cookie, Object obj) {
                            // Success is posted to the main thread, matching the other callback
                            // paths.
                            mDelivery.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSucess();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSendFailed(int cookie, Object obj, Throwable e) {
                            Logc.e(TAG, "小循环发送数据 失败 " + e);
                            // A failed local send retries through the server, so one send can end
                            // in a server call after a UDP attempt.
                            sendToServer(json, callback);
                        }
                    });
        } catch (Exception e) {
            Logc.e(TAG, "小循环发送数据 失败 " + e);
            // An exception thrown synchronously by send falls back to the server in the same way.
            sendToServer(json, callback);
        }
    }

    private void sendToServer(String json, final ICtrlCallback callback) {
        Logc.i("大循环发送数据");
        // "4" is the app's source value for setConfig. The callback runs on the main thread, and a
        // null result reports nothing to it.
        DeviceApi.getApi().setConfig(device.getDeviceId(), "4", json).subscribe(result -> {
            if (callback == null || result == null) {
                return;
            }
            if (result.getCode() == 0) {
                callback.onSucess();
            } else {
                // A non-zero code becomes onFailed carrying the server's message.
                callback.onFailed(new Exception(result.getMsg()));
            }
        }, throwable -> {
            Logc.e(TAG, "大循环发送数据 失败 " + throwable);
            if (callback != null) {
                callback.onFailed(throwable);
            }
        });
    }

    private void failed(final ICtrlCallback callback, final Throwable throwable) {
        if (callback == null) {
            return;
        }
        // Posting makes validation failures reach the callback on the main thread and after send
        // returns, like the network results.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(throwable);
            }
        });
    }

    private void stopPolling() {
        if (poller != null) {
            // shutdownNow interrupts the daemon thread and drops the scheduled task. Clearing the
            // field lets the next onResume build a fresh poller.
            poller.shutdownNow();
            poller = null;
        }
    }

    /**
     * Each round reads paramBean at that moment, so a configuration that arrives between rounds
     * changes the next round.
     */
    private void getDataFromServer() {
        if (paramBean.supportConfig) {
            getConfigFromServer();
        }
        if (paramBean.supportRun) {
            getRunFromServer();
        }
        if (paramBean.supportError) {
            getErrorFromServer();
        }
    }

    private void getConfigFromServer() {
        DeviceApi.getApi().getConfig(device.getDeviceId()).subscribe(result -> {
            if (result == null || onUpdateInView == null) {
                return;
            }
            if (result.getCode() == 0) {
                onUpdateInView.updateConfig(GsonUtil.getInstance().toJson(result.getData()));
            } else if (result.getCode() == 100022000) {
                noThisDeviceError(result);
            }
        }, throwable -> Logc.d(TAG, throwable.toString()));
    }

    private void getRunFromServer() {
        DeviceApi.getApi().getRun(device.getDeviceId()).subscribe(result -> {
            if (result == null) {
                return;
            }
            if (result.getCode() == 0) {
                // 大循环重新在线
                if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                    device.setOnlineStatus(DeviceStatusEnum.SERVER_ONLINE.getStatus());
                    if (onUpdateInView != null) {
                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.SERVER_ONLINE);
                    }
                }
                if (onUpdateInView != null) {
                    onUpdateInView.updateRun(GsonUtil.getInstance().toJson(result.getData()));
                }
            } else if (result.getCode() == 100022006) {
                // 大循环离线：只在状态变化时通知
                if (device.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                    // Only the run fetch changes the cached online status; the config and error
                    // fetches never do.
                    device.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                    if (onUpdateInView != null) {
                        onUpdateInView.updateDeviceStatus(DeviceStatusEnum.OFFLINE);
                    }
                }
            } else if (result.getCode() == 100022000) {
                noThisDeviceError(result);
            }
        }, throwable -> {
            // Unlike the config and error fetches, a network error here reaches the view through
            // updateError.
            if (onUpdateInView != null) {
                onUpdateInView.updateError(throwable);
            }
        });
    }

    private void getErrorFromServer() {
        DeviceApi.getApi().getErrorData(device.getDeviceId()).subscribe(result -> {
            if (result == null || onUpdateInView == null) {
                return;
            }
            if (result.getCode() == 0) {
                onUpdateInView.updateWarm(GsonUtil.getInstance().toJson(result.getData()));
            } else if (result.getCode() == 100022000) {
                noThisDeviceError(result);
            }
        }, throwable -> Logc.d(TAG, throwable.toString()));
    }

    private void noThisDeviceError(ApiResult<Object> result) {
        if (onUpdateInView != null) {
            // Sends the data's text when the server returned data, and otherwise the message.
            onUpdateInView.onNoThisDeviceError(result.getData() == null ? result.getMsg() : result.getData().toString());
        }
    }

    private void getProtocolData() {
        // The cached protocol's date goes to the server, and a null date is sent as empty by
        // DeviceApi.
        String date = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(), device);
        DeviceApi.getApi().getProtocolListByProductId(String.valueOf(device.getProductId()), date, 0).subscribe(json -> {
            // A null JSON loads nothing and does not call onProtocolLoaded.
            if (json != null) {
                ProtocolManager.getInstance().loadFromJson(AppDelegate.getAppContext(), json);
                // Runs on the main thread after the load, and subclasses override this hook to
                // react.
                onProtocolLoaded();
            }
        }, throwable -> Logc.d(TAG, throwable.toString()));
    }

    /** The device's protocol has been loaded (DeviceMqttControlDelegate hands it to its page). */
    protected void onProtocolLoaded() {
    }

    /**
     * 产品功能配置：决定取哪些数据、是否走局域网，及是否支持固件升级
     */
    private void getDeviceConfig(int productId) {
        DeviceApi.getApi().getDeviceConfig(String.valueOf(productId)).subscribe(digitalBean -> {
            // With an empty value or no devicedata, paramBean keeps its current flags.
            if (digitalBean != null && !TextUtils.isEmpty(digitalBean.getValue())) {
                deviceConfig = GsonUtil.getInstance().toObject(digitalBean.getValue(), DeviceConfigBean.class);
                DeviceConfigBean.DevicedataBean data = deviceConfig == null ? null : deviceConfig.getDevicedata();
                if (data != null) {
                    // Example: configdata 0, rundata 1, errordata 0 and datatype 1 poll config and
                    // error data, skip run data and turn UDP off.
                    paramBean.supportConfig = data.getConfigdata() == 0;
                    paramBean.supportRun = data.getRundata() == 0;
                    paramBean.supportError = data.getErrordata() == 0;
                    paramBean.supportUdp = data.getDatatype() != 1;
                }
            }
            // startUdp runs after success and after failure, so a failed fetch still starts UDP
            // when the initial flags allow it.
            startUdp();
        }, throwable -> startUdp());
    }

    private synchronized void startUdp() {
        // Skips after destroy, when already registered, when the product disables UDP, or when
        // there is no MAC to register.
        if (destroyed || udpRegistered || !paramBean.supportUdp || TextUtils.isEmpty(device.getMacAddress())) {
            return;
        }
        udpRegistered = true;
        DeviceStateManager.getInstance().startUdpService();
        DeviceStateManager.getInstance().registerObserver(deviceObserver);
        DeviceStateManager.getInstance().registerKeepAlive(device.getMacAddress());
    }

    /** 局域网上报的数据 */
    private final IDeviceObserver deviceObserver = new IDeviceObserver() {
        @Override
        public void onConfigReceive(byte[] devId, String configData) {
            // Local reports follow the same support flags as polling, so a product without config
            // data ignores local config reports too.
            if (paramBean.supportConfig && onUpdateInView != null) {
                onUpdateInView.updateConfig(configData);
            }
        }

        @Override
        public void onRunReceive(byte[] devId, String runData) {
            if (paramBean.supportRun && onUpdateInView != null) {
                onUpdateInView.updateRun(runData);
            }
            // 小循环有数据而大循环离线时，向服务器确认在线状态
            if (device.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                // While the cached status stays OFFLINE, each local run report triggers one server
                // run fetch, which flips the status back if the server answers with code 0.
                getRunFromServer();
            }
        }

        @Override
        public void onErrorReceive(byte[] devId, String errorData) {
            if (paramBean.supportError && onUpdateInView != null) {
                onUpdateInView.updateWarm(errorData);
            }
        }

        @Override
        public void onDeviceOnlineListener(boolean online, String mac) {
            // Local online changes are only logged, and the view's online status comes from the
            // server fetches.
            Logc.i("[" + mac + (online ? "] 小循环在线" : "] 小循环离线"));
        }

        @Override
        public String getTargetDeviceMacAddress() {
            // Returns null when no device has been set.
            return device == null ? null : device.getMacAddress();
        }
    };
}
