/*
 * Keeps one shared manager that connects Bluetooth devices, tracks them in a static table keyed by
 * MAC, and sends queued read and write commands to them one at a time. init must run before
 * getContext, and monitor must run before any queued command is sent, because the handler does
 * nothing while mState is null. write and read append to cmdQueue and post a drain message. Each
 * drain pops the head command if its device is connected, or else starts a reconnect. The connect
 * callbacks post further drains: after a success the next drain waits 2000 ms, and after a failure
 * it runs at once.
 */
package com.calsalio.bluetoothoperate.manager;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.common.BleExceptionCode;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.model.BluetoothDeviceState;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.log.Logc;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Description: 可以同时管理多个连接设备 以及可以操作每个设备
 */
public class BluetoothDeviceManager implements IConnectCallback {

    /**
     * Created lazily by getInstance; volatile so that the double-checked locking there sees a
     * fully built instance.
     */
    private static volatile BluetoothDeviceManager deviceManager;
    /**
     * Static, so every caller shares one device table keyed by MAC. Entries are removed through
     * disconnect(mac) or just before a reconnect, never on a disconnect callback.
     */
    private static HashMap<String, BluetoothDeviceState> connectionMap = new HashMap<String, BluetoothDeviceState>();
    /**
     * Holds the head command while the handler runs a reconnect for it, so onConnectFailure can
     * fail that command; cleared on connect failure, disconnect and onDestroy.
     */
    public CmdInfo currentCmdInfo;
    private Context context;

    /**
     * The head is index 0, and new commands are only appended; a copy-on-write list lets write and
     * read add from other threads while the handler reads it.
     */
    protected CopyOnWriteArrayList<CmdInfo> cmdQueue = new CopyOnWriteArrayList<CmdInfo>();

    /**
     * True from the moment monitor starts a connect until success, failure or disconnect; while it
     * is true the handler leaves the queue untouched.
     */
    boolean isConnecting = false;
    /**
     * Set by the first monitor call that starts a connect and never cleared here; the handler
     * reconnects only once it is set.
     */
    boolean isInited = false;
    private final int MSG_FILL_DATA = 1;

    /**
     * The last state passed to monitor; every connection callback is forwarded to its connect
     * callback, and it is the fallback target when a command's MAC is not in the table.
     */
    BluetoothDeviceState mState;

    private BluetoothDeviceManager(){

    }

    public static BluetoothDeviceManager getInstance(){

        if(deviceManager ==null){
            synchronized (BluetoothDeviceManager.class){
                if(deviceManager ==null){
                    deviceManager = new BluetoothDeviceManager();
                }
            }
        }
        return deviceManager;
    }

    public Context getContext() {
        if(context==null){
            throw new NullPointerException("Please init bluetooth sdk");
        }
        return context;
    }

    /**
     * The field and ViseBluetooth get the application context, while PermissionCheck gets the
     * context exactly as it was passed.
     */
    public void init(final Context context) {
        this.context = context.getApplicationContext();
        PermissionCheck.init(context);
        ViseBluetooth.getInstance().init(context.getApplicationContext());
    }

    /**
     * 记录设备状态，设备尚未连接时发起连接并加入连接表
     */
    public synchronized void monitor(BluetoothDeviceState state) {

        if(state==null){
            return;
        }

        // mState switches to the new state even when its MAC is already in the table; checkValid
        // throws if the device or connect callback is missing.
        mState = state;
        mState.checkValid();
        if(!connectionMap.containsKey(mState.getBaseBluetoothDevice().getMac())){
            isConnecting = true;
            isInited = true;
            connectionMap.put(mState.getBaseBluetoothDevice().getMac(),state);

            // A timeout of 0 means the default: 0 becomes 20000 ms, while 8000 is passed through
            // as 8000.
            int connectTimeOut = mState.getConnectTimeOut();
            if(connectTimeOut!=0){
                ViseBluetooth.getInstance().setConnectTimeout(connectTimeOut);
            }else{
                ViseBluetooth.getInstance().setConnectTimeout(20000);
            }

            // Passing this manager as the connect callback routes the result to onConnectSuccess
            // or onConnectFailure below.
            mState.getBaseBluetoothDevice().setMaxReconnectTimes(mState.getMaxReconnectTimes()).
                    setConnectStatusCallback(mState.getConnectStatusCallback()).
                    connect(this);
        }else{
            Logc.e("device connected already");
        }


    }

    /**
     * Forwards the result to mState's callback, clears isConnecting, and waits 2000 ms before
     * draining the queue.
     */
    @Override
    public void onConnectSuccess(BluetoothGatt gatt, int status) {
        if(mState!=null&&mState.getConnectCallback()!=null){
            mState.getConnectCallback().onConnectSuccess(gatt,status);
        }
        // The freshly connected device is the current target; each queued command then goes to
        // the device of its own MAC (see handler).
        baseBluetoothDevice = mState.getBaseBluetoothDevice();
        isConnecting = false;
        handler.sendEmptyMessageDelayed(MSG_FILL_DATA,2000);
    }

    /**
     * Reports to mState's callback; a command recorded by a handler reconnect then fails through
     * its callback with CONNECT_ERR, e.g. cmd 49 gives "connect_error,49".
     */
    @Override
    public void onConnectFailure(BleException exception) {
        if(mState!=null&&mState.getConnectCallback()!=null){
            mState.getConnectCallback().onConnectFailure(exception);
        }
        if (currentCmdInfo != null) {
            if (currentCmdInfo.getBleTaskCallback() != null) {
                currentCmdInfo.getBleTaskCallback().onFailure(new BleException(BleExceptionCode.CONNECT_ERR, "connect_error," + currentCmdInfo.getCmd()).setTag(currentCmdInfo));
            }

            if (currentCmdInfo.getReceivePacket()!=null&&currentCmdInfo.getReceivePacket() instanceof IHetHistoryListener) {
                ((IHetHistoryListener)currentCmdInfo.getReceivePacket()).onFail("connect_error," + currentCmdInfo.getCmd());
            }
            currentCmdInfo = null;
            // Drops the head, which is the command the handler recorded from index 0, so the next
            // drain does not retry it.
            if (cmdQueue.size() > 0) {
                cmdQueue.remove(0);
            }
        }
        isConnecting = false;
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    /**
     * Unlike the other callbacks, this one posts no drain message, so queued commands wait for the
     * next write, read or callback.
     */
    @Override
    public void onDisconnect(String mac) {
        isConnecting = false;
        if(mState!=null&&mState.getConnectCallback()!=null){
            mState.getConnectCallback().onDisconnect(mac);
        }
        currentCmdInfo = null;
    }

    /**
     * A success spaces the next command 2000 ms apart, while a failure (onFail) drains at once.
     */
    public void onSuccess() {
        handler.sendEmptyMessageDelayed(MSG_FILL_DATA,2000);
    }

    public void onFail() {
        handler.sendEmptyMessage(MSG_FILL_DATA);

    }
    /**
     * Returns false for a MAC that has no entry in the table.
     */
    public boolean isConnected(String address){
        BluetoothDeviceState state = connectionMap.get(address);
        return state!=null&&state.getBaseBluetoothDevice().isConnected();

    }
    private BaseBluetoothDevice baseBluetoothDevice;

    /**
     * Bound to the looper of the thread that first calls getInstance, so every drain runs serially
     * on that thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message sends at most one command, to the device of the MAC that the command
            // carries, or to mState's device when that MAC is not in the table.
            if (msg.what == MSG_FILL_DATA) {
                // Skips the drain when the queue is empty, a connect is in progress, or monitor
                // has never run.
                if (cmdQueue.size() > 0 && !isConnecting && mState != null) {
                    BluetoothDeviceState state = connectionMap.get(cmdQueue.get(0).getMac());
                    if (state == null) {
                        state = mState;
                    }
                    // The command is taken off the queue only here, once its device is connected;
                    // isWrite picks send or read.
                    if(isConnected(state.getBaseBluetoothDevice().getMac())){

                        CmdInfo cmdInfo = cmdQueue.remove(0);
                        baseBluetoothDevice = state.getBaseBluetoothDevice();
                        if(cmdInfo.isWrite()){
                            if(baseBluetoothDevice!=null){
                                baseBluetoothDevice.send(cmdInfo);
                            }
                        }else{
                            if(baseBluetoothDevice!=null){
                                baseBluetoothDevice.read(cmdInfo);
                            }
                        }
                    }else{
                        // Removing the entry lets monitor pass its containsKey check and connect
                        // again; the command stays at the head and is sent on the drain that
                        // follows success.
                        if(isInited){
                            connectionMap.remove(state.getBaseBluetoothDevice().getMac());
                            monitor(state);
                            currentCmdInfo = cmdQueue.get(0);
                        }
                    }
                }
            }
        }
    };

    /**
     * Only marks each state not yet DISCONNECT and calls its connect callback; it neither
     * disconnects the devices nor empties the table.
     */
    public static void disConnectAll() {

        for (BluetoothDeviceState state : connectionMap.values()) {
            if(state.getState() != State.DISCONNECT){
                state.setState(State.DISCONNECT);
                state.getConnectCallback().onDisconnect(state.getBaseBluetoothDevice().getMac());
            }
        }
    }

    /**
     * An unknown MAC does nothing; once the entry is removed, commands for this MAC go to mState's
     * device.
     */
    public void disconnect(String mac) {
        BaseBluetoothDevice baseBluetoothDevice = getDevice(mac);
        if(baseBluetoothDevice!=null){
            baseBluetoothDevice.disconnect();
            connectionMap.remove(mac);
        }
    }

    /**
     * Drops queued commands and pending drain messages, but keeps the device table and mState.
     */
    public void onDestroy() {
        currentCmdInfo = null;
        if (cmdQueue != null) {
            cmdQueue.clear();
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    public BaseBluetoothDevice getDevice(String mac) {
        if(connectionMap.get(mac)!=null){
            return connectionMap.get(mac).getBaseBluetoothDevice();
        }
        return null;
    }

    /**
     * checkSendPacket throws NullPointerException if mac or callback is null; cmd may stay 0 for a
     * write.
     */
    public synchronized void  write(CmdInfo cmdInfo) {

        cmdInfo.checkSendPacket();
        cmdInfo.setWrite(true);
        cmdQueue.add(cmdInfo);
        handler.sendEmptyMessage(MSG_FILL_DATA);

    }

    /**
     * checkReadPacket also requires a nonzero cmd.
     */
    public synchronized void read(CmdInfo cmdInfo) {
        cmdInfo.checkReadPacket();
        cmdInfo.setWrite(false);
        cmdQueue.add(cmdInfo);
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }
    /**
     * Goes straight to the device without the queue; a null or unknown MAC is ignored.
     */
    public void subscribe(CmdInfo cmdInfo) {
        if(cmdInfo.getMac()!=null){
            BluetoothDeviceState state = connectionMap.get(cmdInfo.getMac());
            if(state!=null){
                state.getBaseBluetoothDevice().subscribe(cmdInfo);
            }

        }
    }

    /**
     * 获取电池电量
     */
    public void getBatteryLevel(String mac,final IBleCallback<HetOpenPlatformCmdInfo> bleTaskCallback) {

        // Queued as a read, so it gets the nonzero-cmd check; the helpers below queue writes.
        read(new HetOpenPlatformCmdInfo(bleTaskCallback).setMac(mac).setCmd(1011));
    }


    //开启实时数据
    public void getRealData(String mac,final IBleCallback<HetOpenPlatformCmdInfo> bleTaskCallback) {
        write(new HetOpenPlatformCmdInfo(bleTaskCallback).setMac(mac).setCmd(55));
    }

    /**
     * 同步时间
     */
    public void getDeviceTime(String mac, final IBleCallback<HetOpenPlatformCmdInfo> bleCallback) {
        write(new HetOpenPlatformCmdInfo(bleCallback).setMac(mac).setCmd(34));
    }

    /**
     * 开始同步历史数据
     */
    public void getHistoryData(String mac,final IBleCallback<HetOpenPlatformCmdInfo> bleCallback, final IHetHistoryListener iUpdateHistoryUICallback) {
        // The listener is stored as receivePacket so a connect failure can call its onFail.
        write(new HetOpenPlatformCmdInfo(bleCallback).setMac(mac).setCmd(49).setReceivePacket(iUpdateHistoryUICallback));
    }
}
