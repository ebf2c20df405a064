/*
 * Holds one process-wide BLE session on Android's legacy scan and GATT API. A scan runs until
 * stopScan or until a time-out posted on the main handler. connect closes any earlier GATT, sets
 * CONNECT_PROCESS and arms a time-out; service discovery, a disconnect or the time-out itself then
 * ends the attempt. GATT events arrive off the main thread and are answered twice: first through
 * the pending per-call callback for that kind of operation, then through every registered
 * CallbackWrapper whose type and tag match. Those results are posted to the main looper, and the
 * payload form follows each callback's declared type argument.
 */
package com.calsalio.bluetoothbase;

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

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.common.BleExceptionCode;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothbase.utils.BleLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One BLE connection over Android's Bluetooth API: scan, connect (with a time-out), and GATT
 * reads, writes and notifications. Results come on the main thread. Two ways to get them:
 * callbacks per call on the characteristic chosen with withUUIDString, or CallbackWrappers
 * (addCallBack) matched by their type and tag (the characteristic or descriptor). A callback
 * gets byte[], the characteristic or the descriptor, as its type argument says.
 */
public class ViseBluetooth {
    /**
     * The descriptor UUID that the first enableCharacteristicNotification overload looks up on the
     * characteristic.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static volatile ViseBluetooth instance;

    /**
     * The main-looper handler: it runs both time-out tasks and every posted GATT callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothAdapter adapter;
    /**
     * volatile because GATT events and the time-out tasks read it from other threads; closeGatt
     * sets it to null before closing the old object.
     */
    private volatile BluetoothGatt bluetoothGatt;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattDescriptor descriptor;
    /**
     * In milliseconds; it is read when a scan or a connect starts, so a change affects only later
     * calls.
     */
    private int scanTimeout = 10000;
    private int connectTimeout = 10000;
    /**
     * CONNECT_PROCESS lasts from connect until discovery or failure. The time-out and the
     * disconnect handler use it to tell a failed attempt from the loss of an established link.
     */
    private volatile State state = State.DISCONNECT;
    private IConnectCallback connectCallback;
    private PeriodScanCallback scanCallback;

    /**
     * One pending callback per kind of operation: a second read issued before the first is
     * answered replaces readCallback, and the first answer then goes to the newer callback.
     */
    private IBleCallback readCallback;
    private IBleCallback writeCallback;
    private IBleCallback notifyEnableCallback;
    /**
     * Notification callbacks keyed by characteristic UUID, one per UUID; a later add replaces the
     * earlier one.
     */
    private final Map<UUID, IBleCallback> dataCallbacks = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so route can iterate on a GATT thread while callers add or remove wrappers.
     */
    private final List<CallbackWrapper> wrappers = new CopyOnWriteArrayList<>();

    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the main handler; if discovery or a disconnect has already moved the state
            // on, the task does nothing.
            if (state == State.CONNECT_PROCESS) {
                BleLog.e("connect time out");
                closeGatt();
                state = State.DISCONNECT;
                IConnectCallback cb = connectCallback;
                if (cb != null) {
                    // Called directly, since this Runnable already runs on the main looper.
                    cb.onConnectFailure(new TimeoutException());
                }
            }
        }
    };

    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Copied to a local because stopScan clears the field before scanTimeout is called.
            PeriodScanCallback cb = scanCallback;
            if (cb != null) {
                stopScan(cb);
                cb.scanTimeout();
            }
        }
    };

    public static ViseBluetooth getInstance() {
        if (instance == null) {
            synchronized (ViseBluetooth.class) {
                if (instance == null) {
                    instance = new ViseBluetooth();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
        BluetoothManager bm = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // adapter stays null without a BluetoothManager; startScan and connectByMac then report
        // failure through their callbacks.
        adapter = bm == null ? null : bm.getAdapter();
    }

    public void setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public State getState() {
        return state;
    }

    // ---- scan ----

    public void startScan(PeriodScanCallback callback) {
        startScan(callback, null);
    }

    /**
     * Scans for devices that advertise serviceUuid (any device when null).
     */
    public void startScan(PeriodScanCallback callback, UUID serviceUuid) {
        if (callback == null) {
            return;
        }
        // This failure is reported synchronously on the caller's thread, not posted.
        if (adapter == null || !adapter.isEnabled()) {
            callback.onScanFail("Bluetooth is off or not initialised");
            return;
        }
        // Only one scan runs at a time: the previous one is stopped, and its scanTimeout is not
        // called.
        if (scanCallback != null) {
            stopScan(scanCallback);
        }
        scanCallback = callback;
        // With a UUID given, Android passes on only devices that advertise that service.
        boolean started = serviceUuid == null ? adapter.startLeScan(callback) : adapter.startLeScan(new UUID[]{serviceUuid}, callback);
        if (!started) {
            scanCallback = null;
            callback.onScanFail("startLeScan failed");
            return;
        }
        // The time-out is armed only after a successful start; when it fires, scanTimeoutTask
        // stops the scan and then calls scanTimeout.
        handler.postDelayed(scanTimeoutTask, scanTimeout);
    }

    public void stopScan(PeriodScanCallback callback) {
        // The pending time-out is removed first; the field is cleared only when callback is the
        // current scan's.
        handler.removeCallbacks(scanTimeoutTask);
        if (callback != null && adapter != null) {
            adapter.stopLeScan(callback);
        }
        if (callback == scanCallback) {
            scanCallback = null;
        }
    }

    // ---- connection ----

    public synchronized boolean connect(BluetoothDevice device, boolean autoConnect, IConnectCallback callback) {
        // Null arguments throw instead of being reported through the callback.
        if (device == null || callback == null) {
            throw new NullPointerException("this BluetoothDevice or IConnectCallback is Null!");
        }
        if (context == null) {
            throw new NullPointerException("Please init bluetooth sdk");
        }
        // Every connection shares gattCallback, so the previous GATT is closed before a new one is
        // opened.
        closeGatt();
        connectCallback = callback;
        state = State.CONNECT_PROCESS;
        handler.removeCallbacks(connectTimeoutTask);
        // Removing the task before posting leaves exactly one pending time-out.
        handler.postDelayed(connectTimeoutTask, connectTimeout);
        BleLog.i("connect " + device.getAddress());
        // If connectGatt returns null, this returns false but the state stays CONNECT_PROCESS, so
        // the time-out still reports the failure to the callback.
        bluetoothGatt = device.connectGatt(context, autoConnect, gattCallback);
        return bluetoothGatt != null;
    }

    public boolean connectByMac(String mac, boolean autoConnect, IConnectCallback callback) {
        // checkBluetoothAddress accepts only upper-case hex digits, so the address is upper-cased
        // before checking and before getRemoteDevice. Failure is reported synchronously.
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            if (callback != null) {
                callback.onConnectFailure(new BleException(BleExceptionCode.CONNECT_ERR, "invalid mac or Bluetooth not initialised: " + mac));
            }
            return false;
        }
        return connect(adapter.getRemoteDevice(mac.toUpperCase()), autoConnect, callback);
    }

    /**
     * Stops waiting for the pending connection (its time-out).
     */
    public void stopConnectByMac() {
        // Only cancels the time-out; the GATT and the CONNECT_PROCESS state remain until a GATT
        // event changes them.
        handler.removeCallbacks(connectTimeoutTask);
    }

    public void disconnect() {
        // Keeps the GATT object; the resulting STATE_DISCONNECTED event calls onDisconnect, or
        // onConnectFailure if the connect was still in progress.
        handler.removeCallbacks(connectTimeoutTask);
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Disconnects, closes the GATT and forgets the per-call callbacks.
     */
    public void clear() {
        handler.removeCallbacks(connectTimeoutTask);
        // closeGatt closes immediately, so the state is set here directly instead of waiting for a
        // disconnect event.
        closeGatt();
        state = State.DISCONNECT;
        readCallback = null;
        writeCallback = null;
        notifyEnableCallback = null;
        dataCallbacks.clear();
        service = null;
        characteristic = null;
        descriptor = null;
    }

    /**
     * clear() plus the wrappers, the connect callback and any scan.
     */
    public void release() {
        clear();
        wrappers.clear();
        connectCallback = null;
        if (scanCallback != null) {
            stopScan(scanCallback);
        }
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    // ---- per-call operations on the chosen characteristic ----

    /**
     * Chooses the service, characteristic and (optional) descriptor the calls below use.
     */
    public ViseBluetooth withUUIDString(String serviceUuid, String characteristicUuid, String descriptorUuid) {
        // Reads the volatile field once, so a concurrent closeGatt cannot turn it null between the
        // checks.
        BluetoothGatt gatt = bluetoothGatt;
        // All three are reset first. A lookup that fails at any level leaves the rest null, and
        // the per-call methods then fail with OtherException.
        service = null;
        characteristic = null;
        descriptor = null;
        if (gatt != null && serviceUuid != null) {
            service = gatt.getService(UUID.fromString(serviceUuid));
            if (service != null && characteristicUuid != null) {
                characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
                if (characteristic != null && descriptorUuid != null) {
                    descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUuid));
                }
            }
        }
        return this;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /**
     * Notifications of characteristic go to callback.
     */
    public void addDataCallBack(BluetoothGattCharacteristic characteristic, IBleCallback callback) {
        // Only the UUID is stored, so characteristics with the same UUID in different services
        // share one entry.
        if (characteristic != null && callback != null) {
            dataCallbacks.put(characteristic.getUuid(), callback);
        }
    }

    public boolean enableCharacteristicNotification(IBleCallback callback, boolean isIndication) {
        return enableCharacteristicNotification(characteristic, callback, isIndication);
    }

    /**
     * Turns on notifications (or indications) of characteristic; callback gets the result of
     * writing its client configuration descriptor.
     */
    public boolean enableCharacteristicNotification(BluetoothGattCharacteristic characteristic, IBleCallback callback, boolean isIndication) {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null || characteristic == null) {
            fail(callback, new OtherException("notify on null characteristic"));
            return false;
        }
        // Set before the write; onDescriptorWrite hands the result to it and then clears it.
        notifyEnableCallback = callback;
        BluetoothGattDescriptor d = characteristic.getDescriptor(CCCD);
        // When the characteristic lacks that descriptor, only the local flag is set and true is
        // returned. The callback then waits for the next descriptor write.
        return setNotification(gatt, characteristic, d, isIndication, true);
    }

    public boolean readCharacteristic(IBleCallback callback) {
        return readCharacteristic(characteristic, callback);
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic, IBleCallback callback) {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null || characteristic == null) {
            fail(callback, new OtherException("Read on null characteristic"));
            return false;
        }
        // onCharacteristicRead answers this callback and then clears it.
        readCallback = callback;
        return gatt.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(byte[] data, IBleCallback callback) {
        return writeCharacteristic(characteristic, data, callback);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data, IBleCallback callback) {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null || characteristic == null) {
            fail(callback, new OtherException("Write on null characteristic"));
            return false;
        }
        writeCallback = callback;
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    // ---- operations answered through CallbackWrappers ----

    public void addCallBack(CallbackWrapper wrapper) {
        // contains relies on CallbackWrapper's equality, so adding the same wrapper again is
        // ignored, and one wrapper can serve many calls.
        if (wrapper != null && !wrappers.contains(wrapper)) {
            wrappers.add(wrapper);
        }
    }

    public void removeCallback(CallbackWrapper wrapper) {
        wrappers.remove(wrapper);
    }

    /**
     * Turns on notifications of characteristic by writing descriptor; wrapper (OUT, tag =
     * descriptor) gets the write result.
     */
    public boolean enableCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                                    BluetoothGattDescriptor descriptor, CallbackWrapper wrapper, boolean isIndication) {
        // The wrapper is registered even when the call fails, and it stays until removeCallback or
        // release.
        addCallBack(wrapper);
        if (gatt == null || characteristic == null) {
            return false;
        }
        return setNotification(gatt, characteristic, descriptor, isIndication, true);
    }

    public boolean readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, CallbackWrapper wrapper) {
        addCallBack(wrapper);
        // Nothing is reported to the wrapper on failure; only the false return tells the caller.
        return gatt != null && characteristic != null && gatt.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data, CallbackWrapper wrapper) {
        addCallBack(wrapper);
        if (gatt == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    // ---- internals ----

    private boolean setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic c, BluetoothGattDescriptor d, boolean isIndication, boolean enable) {
        // The local flag comes first; Android delivers onCharacteristicChanged only for
        // characteristics with this flag set.
        if (!gatt.setCharacteristicNotification(c, enable)) {
            return false;
        }
        if (d == null) {
            return true;
        }
        // When enabling, isIndication chooses between the indication value and the notification
        // value; with enable false the disable value is written.
        d.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The outcome of this write arrives in onDescriptorWrite.
        return gatt.writeDescriptor(d);
    }

    private void closeGatt() {
        // Sets the field to null before closing, so other readers see null rather than a closed
        // GATT.
        BluetoothGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            // A link alone is not success: services are discovered first, and the connect time-out
            // keeps running until onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // old tells whether this ends a connect attempt, which is a failure, or an
                // established link, which is a disconnect.
                final State old = state;
                state = State.DISCONNECT;
                handler.removeCallbacks(connectTimeoutTask);
                final IConnectCallback cb = connectCallback;
                // Captured now, because the Runnable runs later on the main thread.
                final String mac = gatt.getDevice() == null ? null : gatt.getDevice().getAddress();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb == null) {
                            return;
                        }
                        if (old == State.CONNECT_PROCESS) {
                            cb.onConnectFailure(new BleException(BleExceptionCode.CONNECT_ERR, "connect failed, gatt status " + status));
                        } else {
                            cb.onDisconnect(mac);
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.removeCallbacks(connectTimeoutTask);
            final IConnectCallback cb = connectCallback;
            // On success the state becomes CONNECT_SUCCESS and onConnectSuccess is posted with the
            // GATT. On failure the GATT is closed and onConnectFailure is posted with GATT_ERR.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                state = State.CONNECT_SUCCESS;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onConnectSuccess(gatt, status);
                        }
                    }
                });
            } else {
                state = State.DISCONNECT;
                closeGatt();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) {
                            cb.onConnectFailure(new BleException(BleExceptionCode.GATT_ERR, "service discovery failed, status " + status));
                        }
                    }
                });
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // The per-call callback is answered first and cleared, then every READ wrapper whose
            // tag is this characteristic object.
            result(readCallback, c, null, c.getValue(), status);
            readCallback = null;
            route(DataType.READ, c, c, null, c.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            result(writeCallback, c, null, c.getValue(), status);
            writeCallback = null;
            route(DataType.OUT, c, c, null, c.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            // A copy is taken, because the posted callbacks run later and the characteristic's
            // value can change before then.
            byte[] value = c.getValue() == null ? null : c.getValue().clone();
            IBleCallback cb = dataCallbacks.get(c.getUuid());
            if (cb != null) {
                deliver(cb, c, null, value, BluetoothGatt.GATT_SUCCESS);
            }
            // Notifications always count as success; they go to IN wrappers whose tag is this
            // characteristic object.
            route(DataType.IN, c, c, null, value, BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            // Wrappers are matched with the descriptor as their tag, while the callbacks receive
            // both its characteristic and the descriptor.
            result(notifyEnableCallback, d.getCharacteristic(), d, d.getValue(), status);
            notifyEnableCallback = null;
            route(DataType.OUT, d, d.getCharacteristic(), d, d.getValue(), status);
        }
    };

    private void route(DataType type, Object tag, BluetoothGattCharacteristic c, BluetoothGattDescriptor d, byte[] value, int status) {
        for (CallbackWrapper w : wrappers) {
            // Tags are matched by identity: a wrapper must hold the very characteristic or
            // descriptor object that Android passes here.
            if (w.getType() == type && w.getTag() == tag && w.getCallback() != null) {
                result(w.getCallback(), c, d, value, status);
            }
        }
    }

    private void result(IBleCallback cb, BluetoothGattCharacteristic c, BluetoothGattDescriptor d, byte[] value, int status) {
        if (cb == null) {
            return;
        }
        // A non-success status becomes a BleException with GATT_ERR, with the status in its
        // message.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            deliver(cb, c, d, value, status);
        } else {
            fail(cb, new BleException(BleExceptionCode.GATT_ERR, "gatt status " + status));
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(final IBleCallback cb, BluetoothGattCharacteristic c, BluetoothGattDescriptor d, byte[] value, final int status) {
        // For example, IBleCallback<BluetoothGattCharacteristic> gets c, and
        // IBleCallback<BluetoothGattDescriptor> gets d, which is null for characteristic events.
        // Any other type argument gets the byte array.
        Class<?> want = valueType(cb);
        final Object payload = want == BluetoothGattCharacteristic.class ? c
                : want == BluetoothGattDescriptor.class ? d
                : value;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(payload, status);
            }
        });
    }

    private void fail(final IBleCallback cb, final BleException e) {
        if (cb == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                cb.onFailure(e);
            }
        });
    }

    /**
     * The type argument the callback's class gives IBleCallback (byte[] when none).
     */
    static Class<?> valueType(IBleCallback cb) {
        // Walks the class and its superclasses, checking only the interfaces each one implements
        // directly; when none names IBleCallback with a Class argument, the result is byte[].
        for (Class<?> k = cb.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            for (Type t : k.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == IBleCallback.class) {
                    Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
                    // A type variable or a parameterised argument is not a Class, so it is
                    // skipped.
                    if (a instanceof Class) {
                        return (Class<?>) a;
                    }
                }
            }
        }
        return byte[].class;
    }
}
