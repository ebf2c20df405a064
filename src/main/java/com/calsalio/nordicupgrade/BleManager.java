/*
 * A process-wide singleton that wraps one Android GATT client. `init` fetches the adapter, and
 * `connect` opens or reuses a client and arms a connect timeout. The GATT callback turns service
 * discovery and disconnection into `IConnectCallback` events, and write results go to the
 * registered `DeviceReponseObserver`. The fields `bluetoothGatt`, `connectedDevice` and the two
 * characteristics are shared between callers and the GATT callbacks. Calls must run in this order:
 * `init`, `connect`, wait for `onConnected`, then `setCharacteristicNotification` or
 * `getWriteCharacteristic`, and only then a write. A main-looper `Handler` carries both timeouts:
 * the connect timeout is cleared by the connection callbacks, and the write timeout is armed only
 * by the write overload that takes a characteristic.
 */
package com.calsalio.nordicupgrade;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.nordicupgrade.bean.BleGattConfig;
import com.calsalio.nordicupgrade.callback.DeviceReponseObserver;
import com.calsalio.nordicupgrade.callback.IConnectCallback;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 打开服务
 * 配置服务 characteristic notify
 * 配置成功
 * 开始蓝牙连接
 * 连接成功 连接失败
 * 发码
 */
@TargetApi(18)
public class BleManager implements IConnectCallback  ,DeviceReponseObserver {
    /**
     * Delays in milliseconds. The 10000 ms value delays `MSG_CONNECT_TIMEOUT` after `connect`, and
     * the 500 ms value delays `MSG_WRT_TIMEOUT` after a timed write.
     */
    public static final int DEFAULT_CONN_TIME = 10000;
    public static  final  int DEFAULT_OPERATE_TIME =500;
    private int connectTimeout = DEFAULT_CONN_TIME ;
    private int operateTimeout = DEFAULT_OPERATE_TIME ;
    /**
     * Distinct message codes, so that `removeMessages` can cancel one kind of pending timeout
     * without touching the other.
     */
    private static final int MSG_WRT_TIMEOUT = 5;
    private static final int MSG_CONNECT_TIMEOUT = 6;

    /**
     * Set true only in `onConnected`, which runs after service discovery succeeds, and set back to
     * false in `onDisconnect`.
     */
    private boolean isConnected = false;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice connectedDevice;
    /**
     * `writeCharacteristic` is filled by `setCharacteristicNotification` or
     * `getWriteCharacteristic`. `identifyCharacteristic` is the notify characteristic captured by
     * `setCharacteristicNotification`, so `writeIdentify` writes to the same characteristic that
     * notifications come from.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic identifyCharacteristic;
    private Context mContext;
    /**
     * `iConnectCallback` is replaced on every `connect` call. `reponseObserver` receives write
     * results and notifications, and each `registerObserver` call replaces it.
     */
    private IConnectCallback iConnectCallback;
    private DeviceReponseObserver reponseObserver;

    public static BleManager getInstance() {
        return ourInstance;
    }

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static BleManager ourInstance = new BleManager();

    /**
     * Must run before `connect`, which dereferences `bluetoothAdapter` and `bluetoothManager`
     * without checks. `enable()` only starts turning the adapter on, so a `connect` made right
     * after can still find it off and fail with "Pls enable bluetooth!".
     */
    public void init(Context context) {
        mContext = context;
        bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    private BleManager() {
    }

    @Override
    public void onConnected() {
        // The connect timeout is cancelled before success is reported, so a pending "Time Out"
        // cannot follow a successful connection.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        isConnected = true;
        if (iConnectCallback != null) {
            iConnectCallback.onConnected();
        }
    }

    @Override
    public void onConnectFail(String reason) {
        if (iConnectCallback != null) {
            iConnectCallback.onConnectFail(reason);
        }
    }

    @Override
    public void onDisconnect() {
        // The cache refresh must happen before `close` and before `bluetoothGatt` is nulled,
        // because `refreshDeviceCache` works on that field. Clearing `connectedDevice` makes the
        // next `connect` build a new client instead of reusing this one.
        refreshDeviceCache();
        if (bluetoothGatt != null) bluetoothGatt.close();
        bluetoothGatt = null;
        connectedDevice = null;
        isConnected = false;
        if (iConnectCallback != null) {
            iConnectCallback.onDisconnect();
        }
    }

    @Override
    public void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (reponseObserver != null) {
            reponseObserver.onNotify(gatt, characteristic);
        }
    }

    @Override
    public void onOperationFail(String reason) {
        if (reponseObserver != null) {
            reponseObserver.onOperationFail(reason);
        }
    }


    @Override
    public void onOperationSuccess(byte[] data) {
        if (reponseObserver != null) {
            reponseObserver.onOperationSuccess(data);
        }
    }



    public boolean isConnected() {
        return isConnected;
    }



    /**
     * Returns null when the system does not report the device as disconnected, or when
     * reconnecting an existing client fails. In the first case the timeout is cancelled and the
     * failure is reported at once. bluetoothGatt is assigned here to the new client; services are
     * discovered later.
     */
    public synchronized BluetoothGatt connect(final BluetoothDevice bluetoothDevice, final IConnectCallback iConnectCallback,boolean autoReconnect) {
        // Only the device is checked. A null callback is accepted, and connection events are then
        // dropped.
        if (bluetoothDevice == null) throw new NullPointerException("this BluetoothDevice or IConnectCallback is Null!");
        this.iConnectCallback = iConnectCallback;
        if (!bluetoothAdapter.isEnabled()) {
            onConnectFail("Pls enable bluetooth!");
            return null;
        }
        // The timeout is armed before the state check. On the reuse path it stays armed whether
        // `bluetoothGatt.connect()` succeeds or fails, so a failed reconnect is later reported as
        // "Time Out".
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_CONNECT_TIMEOUT);
            handler.sendMessageDelayed(message,connectTimeout);
        }
        // Only a device in `STATE_DISCONNECTED` proceeds. Connecting, connected or disconnecting
        // devices fall through to the "Already connected" failure.
        if (bluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_DISCONNECTED) {
            // Reuse needs the same address and a client that was not discarded. After
            // `onDisconnect` both fields are null, and after a timeout `bluetoothGatt` is null, so
            // either case leads to `connectGatt`.
            if (this.connectedDevice != null) {
                if (this.connectedDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                    if (bluetoothGatt != null) {
                        // Reuse the existing GATT client for the same device
                        final boolean succeed = bluetoothGatt.connect();
                        if (succeed) {
                            return bluetoothGatt;
                        } else {
                            return null;
                        }
                    }
                }
            }
            this.connectedDevice = bluetoothDevice;
            // `connectGatt` returns immediately. The outcome arrives later in `gattCallback`, and
            // `autoReconnect` is passed as the autoConnect flag.
            this.bluetoothGatt = this.connectedDevice.connectGatt(mContext, autoReconnect, gattCallback);
            return this.bluetoothGatt;
        }
        // No attempt was started, so the timeout is cancelled before the failure is reported.
        if (handler != null) handler.removeMessages(MSG_CONNECT_TIMEOUT);
        onConnectFail("Already connected");
        return null;
    }

    /**
     * Requires a connection with discovered services. The
     * returned value is the local notification switch. The outcome of the descriptor write arrives
     * later in onDescriptorWrite. The write characteristic is looked up last, and if it is missing
     * the call fails even though notification was already switched on.
     */
    public boolean setCharacteristicNotification(boolean enable, BleGattConfig config,IOtaProcedure procedure) {
        if (this.bluetoothGatt != null) {
            BleLog.i("Characteristic set notification value: " + enable);
            // The service UUID comes from `getServerCharacteristic()`, and the notify and write
            // characteristics are looked up inside that one service.
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(config.getServerCharacteristic()));
            if (service == null) {
                if (procedure != null) procedure.onError("Null Server");
                return false;
            }
            BluetoothGattCharacteristic newCharacteristic = service.getCharacteristic(UUID.fromString(config.getNotifyCharacteristic()));
            if (newCharacteristic == null) {
                if (procedure != null) procedure.onError("Null Characteristic");
                return false;
            }
            // Stored before notification is enabled, so `writeIdentify` can use it even if a later
            // step fails.
            identifyCharacteristic=newCharacteristic;
            boolean isEnableNotification = bluetoothGatt.setCharacteristicNotification(newCharacteristic, enable);
            // When `enable` is false, only the local switch is cleared and no descriptor is
            // written.
            if (enable) {
                BluetoothGattDescriptor clientConfig = newCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (clientConfig != null) {
                    // `isIndication` selects between the indication value and the notification
                    // value written to the descriptor.
                    if(config.isIndication) {
                        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    }else{
                        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    }
                    // The boolean result of `writeDescriptor` is not checked, and the success log
                    // is printed either way.
                    bluetoothGatt.writeDescriptor(clientConfig);
                    BleLog.i("Characteristic set notification is Success!");
                }
            }
            writeCharacteristic = service.getCharacteristic(UUID.fromString(config.getWriteCharacteristic()));
            if (writeCharacteristic == null) {
                if (procedure != null) procedure.onError("Null Write Characteristic");
                return false;
            }
            return isEnableNotification;
        }
        return false;
    }

    /**
     * Looks up only the write characteristic in the configured service and leaves notifications as
     * they are.
     */
    public boolean getWriteCharacteristic(BleGattConfig config,IOtaProcedure procedure) {
        if (this.bluetoothGatt != null) {
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(config.getServerCharacteristic()));
            if (service == null) {
                if (procedure != null) procedure.onError("Null Server");
                return false;
            }
            writeCharacteristic = service.getCharacteristic(UUID.fromString(config.getWriteCharacteristic()));
            if (writeCharacteristic == null) {
                if (procedure != null) procedure.onError("Null Write Characteristic");
                return false;
            }
        }
        return true;
    }

    /**
     * A non-null observer replaces the previous one. A null argument leaves the current observer
     * in place and returns false.
     */
    public boolean registerObserver(DeviceReponseObserver observer) {
        if (observer != null) {
            this.reponseObserver = observer;
            return true;
        }
        return false;
    }

    public void unRegisterObserver() {
        reponseObserver = null;
    }

    /**
     * Failures before sending are reported synchronously through `onOperationFail`. The result of
     * an accepted write arrives later in `onCharacteristicWrite`, and unlike the overload that
     * takes a characteristic, this method arms no write timeout.
     */
    public boolean write(byte[] bytes) {
        if (writeCharacteristic == null) {
            onOperationFail("characteristic is null sendCmdToBleDevice fail");
            return false;
        }
        if (bluetoothGatt == null) {
            onOperationFail("write fail");
            return false;
        }
        writeCharacteristic.setValue(bytes);
        if (bluetoothGatt.writeCharacteristic(writeCharacteristic)) {
            return true;
        }
        onOperationFail("write fail");
        return false;
    }
    /**
     * Sends to the notify characteristic captured by `setCharacteristicNotification`, and reports
     * failures the same way as `write`.
     */
    public boolean writeIdentify(byte[] bytes) {
        if (identifyCharacteristic == null) {
            onOperationFail("characteristic is null sendCmdToBleDevice fail");
            return false;
        }
        if (bluetoothGatt == null) {
            onOperationFail("write fail");
            return false;
        }
        identifyCharacteristic.setValue(bytes);
        if (bluetoothGatt.writeCharacteristic(identifyCharacteristic)) {
            return true;
        }
        onOperationFail("write fail");
        return false;
    }

    public boolean write(byte[] bytes, BluetoothGattCharacteristic characteristic) {
        // This local variable shadows the field, so the stored `writeCharacteristic` is not
        // changed by this call.
        BluetoothGattCharacteristic writeCharacteristic = characteristic;
        if (writeCharacteristic == null) {
            onOperationFail("characteristic is null sendCmdToBleDevice fail");
            return false;
        }
        if (bluetoothGatt == null) {
            onOperationFail("write fail");
            return false;
        }
        writeCharacteristic.setValue(bytes);
        if (bluetoothGatt.writeCharacteristic(writeCharacteristic)) {
            // If `onCharacteristicWrite` does not arrive within `operateTimeout` (500 ms by
            // default), the handler reports "write fail!". Each timed write queues one more
            // message, and the write callback removes every pending one.
            handler.sendEmptyMessageDelayed(MSG_WRT_TIMEOUT,operateTimeout);
            return true;
        } else {
            onOperationFail("write fail");
            return false;
        }
    }


    /**
     * Dereferences `bluetoothGatt` directly, so it needs a client. It returns null when the
     * configured service is missing.
     */
    public BluetoothGattCharacteristic getCharacteristic(BleGattConfig config, String uuid) {
        BluetoothGattService service = this.bluetoothGatt.getService(UUID.fromString(config.getServerCharacteristic()));
        if(service != null) {
            return service.getCharacteristic(UUID.fromString(uuid));
        }
        return null;
    }
    /**
     * Returns the number of services the client reports, not a count of characteristics.
     */
    public int getCharacteristicSize() {
        return bluetoothGatt.getServices().size();
    }


    /**
     * Requests a disconnect but does not close the client. Because the callback is cleared here,
     * the later `onDisconnect` closes the client without notifying anyone.
     */
    public void release() {
        mContext = null;
        if (bluetoothGatt != null) bluetoothGatt.disconnect();
        if (iConnectCallback != null) iConnectCallback = null;
    }

    /**
     * Acts only when the system reports the device as not disconnected. The client is closed
     * later, when `onConnectionStateChange` reports the disconnect and calls `onDisconnect`.
     */
    public void disconnect() {
        if (this.bluetoothAdapter != null && this.connectedDevice != null) {
            int connectState = this.bluetoothManager.getConnectionState(this.connectedDevice, BluetoothProfile.GATT);
            if (this.bluetoothGatt != null && connectState != BluetoothProfile.STATE_DISCONNECTED) {
                this.bluetoothGatt.disconnect();
            }

        }
    }

    /**
     * Clears the GATT cache through the hidden BluetoothGatt.refresh() method.
     */
    public synchronized boolean refreshDeviceCache() {
        boolean result = false;
        try {
            // `getMethod` throws when the method is absent, and the catch turns that into false.
            // Without a client the result is also false.
            Method refreshMethod = BluetoothGatt.class.getMethod("refresh");
            if(refreshMethod != null && bluetoothGatt != null) {
                result = (Boolean) refreshMethod.invoke(bluetoothGatt);
                BleLog.i("Refreshing result: " + result);
                return result;
            }
        } catch (Exception e) {
            BleLog.e("An exception occurred while refreshing device", e);
            result = false;
        }
        return result;
    }

    /**
     * Both adapter toggles do nothing before `init` has set `bluetoothAdapter`.
     */
    public void disableBluetooth() {
        if (bluetoothAdapter != null) bluetoothAdapter.disable();
    }

    public void enbaleBluetooth() {
        if (bluetoothAdapter != null) bluetoothAdapter.enable();
    }

    /**
     * Bound to the main looper, so both timeout reactions run on the main thread, while the GATT
     * callbacks may arrive on another thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A write timeout only reports a failure; the connection and the pending write are
                // left alone.
                case MSG_WRT_TIMEOUT:
                    onOperationFail("write fail!");
                    break;
                case MSG_CONNECT_TIMEOUT:
                    // The pending client is closed, so it does not stay open after the failure.
                    if (bluetoothGatt != null) {
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                    onConnectFail("Time Out");
                    break;
                default:
                    break;
            }
        }
    };


    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, int newState) {
            BleLog.i("onConnectionStateChange  status: " + status + " ,newState: " + newState + "  ,thread: " + Thread.currentThread().getId());
            // A connection is not reported yet. Service discovery starts here, and `onConnected`
            // follows only when discovery succeeds. The `status` value is not checked in this
            // branch.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Cancelling the timeout keeps a late "Time Out" from following a disconnect that
                // has already been handled.
                if (handler != null) handler.removeMessages(MSG_CONNECT_TIMEOUT);
                onDisconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleLog.i("onServicesDiscovered  status: " + status);
            // The timeout is removed for both outcomes, so a failed discovery is reported once, as
            // "Connect Fail".
            if (handler != null) handler.removeMessages(MSG_CONNECT_TIMEOUT);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // bluetoothGatt is also assigned here; write and lookup calls need discovery to
                // have succeeded first.
                bluetoothGatt = gatt;
                onConnected();
            } else {
                onConnectFail("Connect Fail");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The value is read back from the characteristic after the write and handed to the
            // observer on success.
            byte[] bytes = characteristic.getValue();
            if (bytes == null) {
                onOperationFail("write return null");
                return;
            }
            BleLog.i("onCharacteristicWrite data:" + HexUtil.encodeHexStr(bytes));
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onOperationFail("write characteristic fail");
            } else {
                onOperationSuccess(bytes);
            }
            // Removes every pending write timeout, including those queued by earlier timed writes.
            handler.removeMessages(MSG_WRT_TIMEOUT);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleLog.i("onCharacteristicChanged data:" + HexUtil.encodeHexStr(characteristic.getValue()));
            // Forwarded through `onNotify`, which passes the notification to the registered
            // observer, if any.
            BleManager.this.onNotify(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BleLog.i("onDescriptorWrite  status: " + status + ", data:" + HexUtil.encodeHexStr(descriptor.getValue()));
            // A failed descriptor write is reported as a connect failure, so `onConnectFail` can
            // arrive after `onConnected`. A successful write is only logged.
            if (status != BluetoothGatt.GATT_SUCCESS) onConnectFail("Write Descriptor Fail!");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }
    };

    /**
     * A single-thread executor handed out to callers, so the tasks they submit run one at a time,
     * in submission order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public ExecutorService getExecutorService() {
        return executorService;
    }



}
