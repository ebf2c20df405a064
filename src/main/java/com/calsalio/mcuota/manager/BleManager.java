/*
 * Wraps one Android GATT connection as a process-wide singleton. init obtains the adapter, connect
 * opens the link, and the private gattCallback turns stack events into IConnectCallback and
 * DeviceResponseObserver calls. A connection counts as established only after service discovery
 * succeeds, which is also where bluetoothGatt is stored. setCharacteristicNotification must then
 * run to enable notifications and pick the write characteristic before write can send anything.
 * Write results and notifications flow from gattCallback through this class's own observer methods
 * to whichever observer was last registered.
 */
package com.calsalio.mcuota.manager;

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
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.mcuota.bean.BleGattConfig;
import com.calsalio.mcuota.callback.DeviceResponseObserver;
import com.calsalio.mcuota.callback.IConnectCallback;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleManager implements IConnectCallback, DeviceResponseObserver {
    /**
     * Message code queued by connect and removed once discovery finishes or the link drops.
     */
    private static final int MSG_CONNECT_TIMEOUT = 6;
    /**
     * Milliseconds; connect passes it, through connectTimeout, as the delay of the timeout
     * message.
     */
    public final static int DEFAULT_CONN_TIME = 10000;
    public final static int DEFAULT_OPERATE_TIME = 5000;
    private Context mContext;
    /**
     * Created eagerly at class load, so getInstance never returns null, but init must run before
     * connect because bluetoothAdapter and mContext start out null.
     */
    private static BleManager ourInstance = new BleManager();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private IConnectCallback iConnectCallback;
    /**
     * Bound to the main looper, so delayed messages are queued there whichever thread calls
     * connect.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Set only by setCharacteristicNotification; write refuses to send while it is null.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Raised in onConnected after service discovery and cleared on disconnect or release, not on
     * the raw connection state change.
     */
    private boolean isConnected=false;
    private DeviceResponseObserver responseObserver;
    /**
     * One worker thread created per process and handed out through getExecutorService; this class
     * does not submit work to it itself.
     */
    private ExecutorService executorService;
    private int connectTimeout= DEFAULT_CONN_TIME;
    private int operateTimeout=DEFAULT_OPERATE_TIME;

    public static BleManager getInstance() {
        return ourInstance;
    }

    private BleManager() {
        executorService= Executors.newSingleThreadExecutor();
    }

    /**
     * enable() returns before the adapter is actually on, so a connect issued right after may
     * still find it disabled and report a failure.
     */
    public void init(Context context){
        this.mContext=context;
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter=bluetoothManager.getAdapter();
        if(!bluetoothAdapter.isEnabled()){
            bluetoothAdapter.enable();
        }
    }

    /**
     * Reached from onServicesDiscovered on GATT_SUCCESS; the flag is set before forwarding so the
     * client already sees isConnected true inside its callback.
     */
    @Override
    public void onConnected() {
        isConnected=true;
        if(iConnectCallback!=null){
            iConnectCallback.onConnected();
        }
    }

    /**
     * Leaves isConnected untouched; used for a disabled adapter, failed discovery and a failed
     * descriptor write alike.
     */
    @Override
    public void onConnectFail(String errMsg) {
        if(iConnectCallback!=null){
            iConnectCallback.onConnectFail(errMsg);
        }
    }

    @Override
    public void onDisconnect() {
        isConnected=false;
        if(iConnectCallback!=null){
            iConnectCallback.onDisconnect();
        }
    }

    @Override
    public void onNotify(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
        if(responseObserver!=null){
            responseObserver.onNotify(gatt,characteristic);
        }
    }

    @Override
    public void onOperationFail(String errMsg) {
        if(responseObserver!=null){
            responseObserver.onOperationFail(errMsg);
        }
    }

    /**
     * Receives the characteristic value read back in onCharacteristicWrite, not a reply from the
     * device.
     */
    @Override
    public void onOperationSuccess(byte[] data) {
        if(responseObserver!=null){
            responseObserver.onOperationSuccess(data);
        }

    }

    /**
     * Throws only for a null device; a null callback is accepted and just silences connection
     * events. The callback is stored before the adapter check so the enable-bluetooth failure
     * still reaches it. The returned BluetoothGatt is not kept here; bluetoothGatt is assigned
     * only once services are discovered.
     */
    public synchronized BluetoothGatt connect(BluetoothDevice device, IConnectCallback callback,boolean autoConnect){
        if(device==null){
            throw new NullPointerException("this BluetoothDevice or IConnectCallback is Null!");
        }
        iConnectCallback=callback;
        if(!bluetoothAdapter.isEnabled()){
            onConnectFail("Pls enable bluetooth!");
            return null;
        }
        // Queues the timeout message connectTimeout ms ahead (10000 by default);
        // onServicesDiscovered or a disconnect removes it.
        if(handler!=null){
            Message message=handler.obtainMessage(MSG_CONNECT_TIMEOUT);
            handler.sendMessageDelayed(message,connectTimeout);
        }
        return device.connectGatt(mContext,autoConnect,gattCallback);
    }

    /**
     * 设置通知特征是否启用，并获取写特征
     *
     * @param ifEnable
     */
    public boolean setCharacteristicNotification(boolean ifEnable, BleGattConfig bleGattConfig, IOtaProcedure procedure) {
        // Needs a finished connect, since bluetoothGatt is assigned only after successful service
        // discovery.
        if (bluetoothGatt == null) {
            return false;
        } else {
            BleLog.i("Characteristic set notification value: " + ifEnable);
        }
        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(bleGattConfig.getServerCharacteristic()));
        if (gattService == null) {
            if(procedure != null){
                procedure.onError("Null Server");
            }
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(bleGattConfig.getNotifyCharacteristic()));
        if (gattCharacteristic == null) {
            if(procedure != null){
                procedure.onError("Null Characteristic");
            }
            return false;
        }
        // Switches local delivery only; the device starts sending once the descriptor write below
        // is applied.
        boolean isEnableSuccess = bluetoothGatt.setCharacteristicNotification(gattCharacteristic, ifEnable);
        if (ifEnable) {
            // 0x2902 is the standard Client Characteristic Configuration descriptor; if the
            // characteristic lacks it, nothing is written and the method carries on.
            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor != null) {
                if (bleGattConfig.isIndication) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                // Asynchronous; its outcome arrives in onDescriptorWrite, where a failure is
                // reported as a connect failure, so the log line after it only means the write was
                // queued.
                bluetoothGatt.writeDescriptor(descriptor);
                BleLog.i("Characteristic set notification is Success!");
            }
        }
        // Looked up even when ifEnable is false. The return value reflects only the local
        // notification switch and this lookup, never the descriptor write.
        writeCharacteristic = gattService.getCharacteristic(UUID.fromString(bleGattConfig.getWriteCharacteristic()));
        if (writeCharacteristic == null) {
            if(procedure != null){
                procedure.onError("Null Write Characteristic");
            }
            return false;
        }
        return isEnableSuccess;
    }

    /**
     * Holds a single observer: a new registration replaces the previous one, and null is rejected
     * with false.
     */
    public boolean registerObserver(DeviceResponseObserver observer){
        if(observer!=null){
            this.responseObserver=observer;
            return true;
        }
        return false;
    }

    public void unRegisterObserver(){
        this.responseObserver=null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Both a missing write characteristic and the stack refusing to queue the write go to
     * onOperationFail; success is reported later from onCharacteristicWrite.
     */
    public void write(byte[] data) {
        if(writeCharacteristic==null){
            onOperationFail("characteristic is null sendCmdToBleDevice fail");
            return;
        }
        writeCharacteristic.setValue(data);
        if (!bluetoothGatt.writeCharacteristic(writeCharacteristic)) {
            onOperationFail("write fail");
        }
    }

    /**
     * After this, a new connect followed by setCharacteristicNotification is needed before writing
     * again.
     */
    public void release() {
        mContext = null;
        if(bluetoothGatt!=null){
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            isConnected=false;
        }
    }

    /**
     * Invoked by the Bluetooth stack off the main thread; each event either advances the connect
     * sequence or is relayed through the observer methods above.
     */
    private BluetoothGattCallback gattCallback=new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleLog.i("onConnectionStateChange  status: " + status + " ,newState: " + newState+"  ,thread: "+Thread.currentThread().getId());
            // A bare connection is not reported; discovery is started and onServicesDiscovered
            // decides success or failure.
            if(newState== BluetoothProfile.STATE_CONNECTED){
                gatt.discoverServices();
            }else if(newState== BluetoothProfile.STATE_DISCONNECTED){
                // A disconnect that comes before discovery completes also cancels the pending
                // timeout.
                if(handler!=null){
                    handler.removeMessages(MSG_CONNECT_TIMEOUT);
                }
                onDisconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleLog.i("onServicesDiscovered  status: " + status);
            if(handler!=null){
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
            }
            if(status==BluetoothGatt.GATT_SUCCESS){
                bluetoothGatt=gatt;
                onConnected();
            }else {
                onConnectFail("Connect Fail");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The characteristic's current value is taken as the data that was written.
            final byte[] data = characteristic.getValue();
            BleLog.i("onCharacteristicWrite data:"+ HexUtil.encodeHexStr(data));
            if(status!=BluetoothGatt.GATT_SUCCESS){
                onOperationFail("write characteristic fail");
            }else {
                onOperationSuccess(data);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleLog.i("onCharacteristicChanged data:"+ HexUtil.encodeHexStr(characteristic.getValue()));
            onNotify(gatt,characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BleLog.i("onDescriptorWrite  status: " + status + ", data:" + HexUtil.encodeHexStr(descriptor.getValue()));
            // Only failures are reported; a successful descriptor write triggers nothing further.
            if(status!=BluetoothGatt.GATT_SUCCESS){
                onConnectFail("Write Descriptor Fail!");
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }



    };


}
