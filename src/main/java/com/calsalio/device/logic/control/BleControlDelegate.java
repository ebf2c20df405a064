/*
 * Connects to one BLE device, queues outgoing commands and relays device events to an
 * OnUpdateBleDataInView listener. onCreate must come first: it reads the device and the optional
 * converter from the config, then starts BLE either at once or, without a converter, after
 * fetching the device's protocol. Each public send runs on a new thread that blocks on lock until
 * onBleInit creates the BluetoothDeviceStateManager. It then queues a SendPacketData in
 * DeviceSendDataStrategy, whose callback hands the packet to the private send. A static set of
 * live delegates decides when onDestroy stops the BLE service.
 */
package com.calsalio.device.logic.control;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDataConverter;
import com.calsalio.device.logic.control.callback.ISendDataStrategyCb;
import com.calsalio.device.logic.control.callback.OnUpdateBleDataInView;
import com.calsalio.device.logic.control.callback.SendListener;
import com.calsalio.device.logic.control.manager.BleStatusEnum;
import com.calsalio.device.logic.control.manager.BluetoothDeviceStateManager;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.logic.control.manager.ob.IBleDeviceObserver;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.ProtocolBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;

/**
 * 功能：业务层蓝牙控制组件，连接,断开,收发数据
 */
public class BleControlDelegate implements IBleDeviceObserver {

    private BluetoothDeviceStateManager bluetoothDeviceStateManager;
    private DeviceSendDataStrategy deviceSendDataStrategy;//发送队列
    private DeviceBean device = null;//当前要连接的设备
    /**
     * Milliseconds after the last delayed-update send before the update-view flag is switched back
     * to false.
     */
    private int intervalUpdateViewDelay = 5000;
    private BleConfig config;

    /**
     * Bound to the main looper, so send callbacks and the flag reset run on the UI thread.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());

    private boolean isDestroy;

    /**
     * Zero-length array used only as a monitor: senders wait on it in
     * getBluetoothDeviceStateManager, while onBleInit and onDestroy notify it.
     */
    byte[] lock = new byte[0];

    private OnUpdateBleDataInView onUpdateBleDataInView;

    /**
     * Shared by all instances; the BLE service is stopped only when the last registered delegate
     * is destroyed.
     */
    private static Set<BleControlDelegate> delegateSets = new HashSet<>();
    /**
     * When present, JSON payloads are turned into bytes through it, and the protocol download is
     * skipped.
     */
    private IDataConverter dataConverter;

    public void onCreate(BleConfig config) {
        isDestroy = false;
        Logc.i("### Delegate..实例化对象 " + this);
        delegateSets.add(this);
        device = config.getDeviceBean();
        this.dataConverter = config.getDataConverter();
        // The MAC is required because every send targets it and the observer callbacks filter
        // events by it.
        if (TextUtils.isEmpty(device.getMacAddress())) {
            throw new IllegalArgumentException("bluetooth mac  can't be null!");
        }
        // The clone is what getProtocolData updates with the data version and what onBleInit
        // passes to the service.
        this.config = config.clone();
        // Without a converter, BLE start waits for the asynchronous protocol request, and senders
        // block in getBluetoothDeviceStateManager meanwhile.
        if (dataConverter == null) {
            getProtocolData(device);
        } else {
            onBleInit(this.config);
        }
        // Queued packets come back through iSendDataStrategyCb into the private send.
        deviceSendDataStrategy = new DeviceSendDataStrategy(iSendDataStrategyCb);
    }

    private void onBleInit(BleConfig config) {
        // Keeps a protocol response that arrives after onDestroy from starting the service.
        if (isDestroy) {
            return;
        }
        bluetoothDeviceStateManager = new BluetoothDeviceStateManager();
        bluetoothDeviceStateManager.startBleService(config);
        bluetoothDeviceStateManager.registerObserver(this);
        // Wakes a thread waiting on lock so it re-checks the manager field, which is now set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notify();
                }
            }
        }).start();
    }

    /**
     * onDestroy里面必须调用
     */
    public void onDestroy() {
        isDestroy = true;
        // Cancels a pending flag reset so it does not reach the listener after destruction.
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        delegateSets.remove(this);
        if (bluetoothDeviceStateManager != null) {
            bluetoothDeviceStateManager.unregisterObserver(this);
        }
        // Example: with two delegates alive, destroying one leaves the set at size one and the
        // service keeps running; destroying the second one stops it.
        if (delegateSets.isEmpty()) {
            if (bluetoothDeviceStateManager != null) {
                bluetoothDeviceStateManager.stopBleService();
            }
        }
        // Wakes a thread waiting on lock; that thread's loop exits only once the manager field is
        // non-null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notify();
                }
            }
        }).start();
    }

    public boolean getConnected() {
        // False until onBleInit has created the manager.
        return bluetoothDeviceStateManager != null && bluetoothDeviceStateManager.getConnected();
    }

    private void setUpdateViewStatus(boolean updateViewStatus) {
        if (onUpdateBleDataInView != null) {
            onUpdateBleDataInView.setUpdateViewStatus(updateViewStatus);
        }
    }

    /**
     * 发送数据
     *
     * @param map
     * @param type
     * @param callback
     */
    public synchronized void send(Map map, int type, final ICtrlCallback callback) {
        if (device == null) {
            callback.onFailed(new Exception("device is null."));
            return;
        }
        if (map == null) {
            callback.onFailed(new Exception("map is null."));
            return;
        }
        send(GsonUtil.getInstance().toJson(map), type, callback);
    }

    /**
     * 发送数据
     *
     * @param json
     * @param type
     * @param callback
     */
    public synchronized void send(String json, int type, final ICtrlCallback callback) {

        send(json, type, callback, false);
    }

    /**
     * @param json               发送的json数据包
     * @param type               发送的命令类型
     * @param callback           发送的回调
     * @param isDelayedUpdateView 是否延时更新界面标志
     */
    public synchronized void send(final String json, final int type, final ICtrlCallback callback, final boolean isDelayedUpdateView) {

        // Runs off the calling thread because getBluetoothDeviceStateManager may block until BLE
        // init, which can wait on the network protocol request. Failures reported here reach the
        // callback on this background thread, not on the main one.
        new Thread() {
            @Override
            public void run() {
                if (device == null) {
                    callback.onFailed(new Exception("device is null."));
                    return;
                }
                if (TextUtils.isEmpty(json)) {
                    callback.onFailed(new Exception("json is null."));
                    return;
                }
                // 等待蓝牙连接管理对象创建完成
                getBluetoothDeviceStateManager();
                // Sets the flag and restarts the 5000 ms reset timer; for sends at 0 s and 3 s,
                // the flag drops back to false at 8 s.
                if (isDelayedUpdateView) {
                    setUpdateViewStatus(true);
                    postUpdateViewDelay();
                }
                // The queue decides when each packet reaches the private send through filterData.
                deviceSendDataStrategy.addFilter(new SendPacketData(json, callback).setType(type));
            }
        }.start();
    }

    /**
     * 发送数据
     *
     * @param type
     * @param data
     * @param callback
     * @param <T>
     */
    public synchronized <T> void send(final int type, final T data, final ICtrlCallback callback, final boolean isDelayedUpdateView) {

        new Thread() {
            @Override
            public void run() {
                if (device == null) {
                    callback.onFailed(new Exception("device is null."));
                    return;
                }
                // 等待蓝牙连接管理对象创建完成
                getBluetoothDeviceStateManager();

                if (isDelayedUpdateView) {
                    setUpdateViewStatus(true);
                    postUpdateViewDelay();
                }
                // The JSON is null here, so the private send uses data as the payload.
                SendPacketData<T> reqData = new SendPacketData<>(null, callback);
                reqData.setType(type);
                reqData.setData(data);
                deviceSendDataStrategy.addFilter(reqData);
            }
        }.start();
    }

    /**
     * 获取蓝牙连接管理对象
     *
     * @return
     */
    private synchronized BluetoothDeviceStateManager getBluetoothDeviceStateManager() {
        // Waits on lock rather than on this object, so onBleInit can notify without entering this
        // method; an interrupt ends the wait, and the method may then return null.
        try {
            synchronized (lock) {
                while (bluetoothDeviceStateManager == null) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {

        }
        return bluetoothDeviceStateManager;
    }


    /**
     * Callback for DeviceSendDataStrategy; every packet it releases goes to the private send
     * below.
     */
    ISendDataStrategyCb iSendDataStrategyCb = new ISendDataStrategyCb<SendPacketData>() {
        @Override
        public void filterData(SendPacketData reqData) {
            send(reqData);
        }
    };

    /**
     * 发送数据
     *
     * @param reqData
     */
    private void send(SendPacketData reqData) {
        if (reqData == null) {
            return;
        }
        String json = reqData.getJson();
        // Payload priority is a set data object first, then the converter's bytes for the JSON,
        // and otherwise the JSON string itself; for example, data null with a converter present
        // sends convertToBytes(json).
        Object sendData = json;
        final ICtrlCallback callback = reqData.getCallback();
        if (device == null) {
            if (callback != null)
                callback.onFailed(new Exception("device is null."));
            return;
        }

        Object data = reqData.getData();
        if (data != null) {
            sendData = data;
        } else {
            if (dataConverter != null) {
                sendData = dataConverter.convertToBytes(json);
            }
        }
        try {
            // Covers an interrupted wait in getBluetoothDeviceStateManager, which can leave the
            // manager unset.
            if (bluetoothDeviceStateManager == null) {
                if (callback != null) callback.onFailed(new Exception("bluetoothDeviceStateManager is null."));
                return;
            }
            Logc.i("send" + reqData.getType() + ",data=" + sendData);
            // The device's MAC is the target; both outcomes are posted to mDelivery so the
            // callback runs on the main thread.
            bluetoothDeviceStateManager.send(reqData.getType(), sendData, device.getMacAddress(), new SendListener() {
                @Override
                public void onSendSuccess(int sendType, Object data) {
                    Logc.i("onSendSuccess:" + sendType);
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSucess();
                            }
                            Logc.i("onSendSuccess");
                        }
                    });
                }

                @Override
                public void onSendFailed(int sendType, Object data, Throwable throwable) {
                    Logc.i("onSendFailed:" + sendType);
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                if (throwable instanceof EncodeException) {
                                    callback.onFailed(throwable);
                                } else {
                                    callback.onFailed(throwable);
                                }
                            }
                            Logc.i("onSendFailed:" + throwable);
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(e);
                    }
                });
            }
        }
    }


    /**
     * Clears the update-view flag; posted by postUpdateViewDelay and cancelled in onDestroy.
     */
    private Runnable updateViewFlagRunnable = new Runnable() {
        @Override
        public void run() {
            setUpdateViewStatus(false);
        }
    };

    private void postUpdateViewDelay() {
        // Removing first keeps only one reset pending, so each delayed send pushes the deadline
        // back.
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        mDelivery.postDelayed(updateViewFlagRunnable, intervalUpdateViewDelay);
    }

    private void getProtocolData(final DeviceBean device) {
        // The product id and the protocolDate from ProtocolManager are sent with the protocol list
        // request.
        String protocolDate = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(), device);
        DeviceApi.getApi().getProtocolListByProductId(String.valueOf(device.getProductId()), protocolDate, 0)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String protocolJson) {
                        // A null response, a protocol that fails to load, an empty list or a
                        // request error still starts BLE.
                        if (protocolJson != null) {
                            ProtocolDataModel protocolData = ProtocolManager.getInstance().loadFromJson(AppDelegate.getAppContext(), protocolJson);
                            if (protocolData == null) {
                                if (onUpdateBleDataInView != null)
                                    onUpdateBleDataInView.updateDeviceError("no xml protocol!");
                                onBleInit(config);
                                return;
                            }
                            List<ProtocolBean> list = protocolData.getList();
                            if (list != null && list.size() > 0) {
                                // The first protocol's product version becomes the config's data
                                // version before BLE starts.
                                config.setDataVersion(list.get(0).getProductVersion());
                                onBleInit(config);
                            } else {
                                if (onUpdateBleDataInView != null)
                                    onUpdateBleDataInView.updateDeviceError("no xml protocol!");
                                onBleInit(config);
                            }
                        } else {
                            onBleInit(config);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (onUpdateBleDataInView != null)
                            onUpdateBleDataInView.updateDeviceError("error on get xml protocol!");
                        onBleInit(config);
                    }
                });
    }

    /**
     * 设备在线监听
     *
     * @param connected
     */
    @Override
    public void onDeviceOnlineListener(boolean connected, String macAddress) {
        // Ignores events for other devices; the MAC comparison ignores letter case.
        if (!TextUtils.isEmpty(macAddress) && device.getMacAddress().equalsIgnoreCase(macAddress)) {
            Logc.e("[" + macAddress + (connected ? "] 设备在线" : "]sheb离线"));
            // A connected event with no listener falls to the else branch, which also does
            // nothing.
            if (connected && onUpdateBleDataInView != null) {
                onUpdateBleDataInView.updateDeviceStatus(BleStatusEnum.ONLINE);
            } else {
                if (onUpdateBleDataInView != null) {
                    onUpdateBleDataInView.updateDeviceStatus(BleStatusEnum.OFFLINE);
                }
            }
        }
    }

    /**
     * 设备重连
     *
     * @param macAddress
     */
    @Override
    public void onDeviceReconnect(String macAddress) {
        if (!TextUtils.isEmpty(macAddress) && device.getMacAddress().equalsIgnoreCase(macAddress)) {

            if (onUpdateBleDataInView != null) {
                Logc.e("[" + macAddress + ":重连]");
                onUpdateBleDataInView.updateDeviceStatus(BleStatusEnum.RECONNECT);
            }
        }
    }

    /**
     * 获取当前control对应的mac地址
     *
     * @return
     */
    @Override
    public String getTargetDeviceMacAddress() {
        // Null before onCreate has set the device.
        if (device == null) {
            return null;
        }
        return device.getMacAddress();
    }


    /**
     * 接收数据回调
     *
     * @param cmdType cmd type
     * @param data    byte pack
     * @param json    实际的业务返回json对象.
     */
    @Override
    public void onReceive(int cmdType, byte[] data, String json) {
        if (onUpdateBleDataInView == null) {
            return;
        }
        // JSON wins when both are present; raw bytes are handed over as a clone so the listener
        // gets its own array.
        if (!TextUtils.isEmpty(json)) {
            onUpdateBleDataInView.updateJson(cmdType, json);
        } else if (data != null) {
            onUpdateBleDataInView.updateData(cmdType, data.clone());
        }
    }

    /**
     * 设备错误回调
     *
     * @param errorMsg 错误消息
     */
    @Override
    public void onDeviceError(String errorMsg) {
        if (onUpdateBleDataInView != null) {
            onUpdateBleDataInView.updateDeviceError(errorMsg);
        }
    }

    /**
     * 业务层准备就绪的回调 蓝牙指定的服务通道完毕
     *
     * @param mac 就绪设备的mac
     */
    @Override
    public void onDeviceReady(String mac) {
        if (onUpdateBleDataInView != null) {
            onUpdateBleDataInView.updateDeviceReady(mac);
        }
    }

    @Override
    public void onPower(int power) {
        if (onUpdateBleDataInView != null) {
            onUpdateBleDataInView.updateDevicePower(power);
        }
    }

    /**
     * 设置界面更新回调
     *
     * @param onUpdateBleDataInView
     */
    public void setOnUpdateBleDataInView(OnUpdateBleDataInView onUpdateBleDataInView) {
        // Until this is set, every device event meant for the view is dropped.
        this.onUpdateBleDataInView = onUpdateBleDataInView;
    }
}
