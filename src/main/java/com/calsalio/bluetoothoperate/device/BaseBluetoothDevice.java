/*
 * Manages one Bluetooth LE device, identified by its MAC address, through connecting, setting up
 * its pipes and reconnecting. connect() checks permissions and asks ViseBluetooth to connect, with
 * this object as the callback. On success, a handler message copies the registered pipes into a
 * work queue and configures them one at a time, each pipe's onInitSuccess triggering the next.
 * When the queue is empty, the device counts as connected and the caller is told a second later.
 * Failures and disconnects spend a shared retry budget before they are reported, and every state
 * change is also forwarded as a numeric code to an optional status listener.
 */
package com.calsalio.bluetoothoperate.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothbase.callback.IDeviceConnectCallback;
import com.calsalio.bluetoothbase.callback.parser.Parser;
import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.R;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.pipe.Pipe;
import com.calsalio.bluetoothoperate.pipe.listener.InitCallBack;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import rx.functions.Action1;

public abstract class BaseBluetoothDevice implements IConnectCallback,InitCallBack{
    /**
     * Pipes in registration order; this order decides the order in which pipes are configured
     * after each connection.
     */
    public Queue<Pipe> pipeQueue = new LinkedList<>();
    /**
     * Working copy of pipeQueue, refilled on each successful connection and emptied one pipe per
     * init() call.
     */
    public Queue<Pipe> pipeCacheQueue = new LinkedList<>();
    private BluetoothGatt gatt;
    /**
     * Set by disconnect() and cleared by every connect path; the callbacks use it to tell a
     * requested disconnect from a dropped link.
     */
    protected boolean intentionalDisconnect = false;
    public HashMap<String, Pipe> devicePipes = new HashMap<>();
    protected  State state = State.DISCONNECT;

    private static final int MSG_INIT = 11;
    private static final int MSG_CONNECT =12;
    private static final int MSG_CHECK_BLUETOOTH =13;
    private static final int MSG_REGISTER =14;
    private Handler handler;
    private IConnectCallback iConnectCallback;
    private IConnectStatusCallback iConnectStatusCallback;
    private static int MAX_RECONNECT_TIMES = 3;
    /**
     * Retry budget chosen by the caller; connect() copies it into retry, and onConnectSuccess
     * restores it.
     */
    private int mCustomRetry = MAX_RECONNECT_TIMES;
    /**
     * Retries left for the current connection attempt; onConnectFailure and onDisconnect both
     * spend it.
     */
    private  int retry=MAX_RECONNECT_TIMES;
    protected Parser parser;
    protected ArrayList<CmdInfo> subscribers = new ArrayList<>();
    private int mtu;
    protected String mac;

    public State getState() {
        return state;
    }

    public BaseBluetoothDevice(@NonNull String mac){
        this.mac=mac;
        // Bound to the constructing thread's looper, so every message below runs on that thread.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INIT:
                        BaseBluetoothDevice.this.init(BaseBluetoothDevice.this.gatt);
                        break;
                    case MSG_CONNECT:

                        // A retry queued before disconnect() was called is dropped here, which
                        // stops automatic reconnection.
                        if( BaseBluetoothDevice.this.intentionalDisconnect){
                            return;
                        }
                        Logc.e("aaron:--------connect-------");
                        BaseBluetoothDevice.this.dealWithConnect();
                        break;
                    case MSG_CHECK_BLUETOOTH:
                        BaseBluetoothDevice.this.dealWithConnect();
                        break;
                    case MSG_REGISTER:

                        // Refilling the cache from pipeQueue on every connection means a reconnect
                        // configures all pipes again, not only the ones left unconfigured.
                        getAvailableServices(gatt);
                        pipeCacheQueue.clear();
                        pipeCacheQueue.addAll(pipeQueue);
                        init(gatt);

                        break;

                }
            }
        };
    }

    public void connect(IConnectCallback iConnectCallback) {
        intentionalDisconnect = false;
        // The budget is reset only here and in onConnectSuccess; reConnect() keeps whatever is
        // left.
        retry = mCustomRetry;
        this.iConnectCallback = iConnectCallback;
        state  = State.CONNECT_PROCESS;
        Logc.e("aaron:--------first connect-------");
        subscriberToObserver(ConnectState.UNCONNECTED);
        dealWithConnect();

    }

    public void connect(IConnectCallback iConnectCallback, int connectTimeOut){
        intentionalDisconnect = false;
        retry = mCustomRetry;
        this.iConnectCallback = iConnectCallback;
        state  = State.CONNECT_PROCESS;
        // Zero or a negative value keeps the timeout ViseBluetooth already has.
        if(connectTimeOut>0){
            ViseBluetooth.getInstance().setConnectTimeout(connectTimeOut);
        }
        Logc.e("aaron:--------first connect-------");
        //状态客户端内部,向外部发送监听器
        subscriberToObserver(ConnectState.UNCONNECTED);
        dealWithConnect();
    }

    protected void reConnect() {
        // Prevents a second connection attempt from starting while one is under way or the device
        // is already connected.
        if (state == State.CONNECT_PROCESS || state == State.CONNECT_SUCCESS) {return;}
            state = State.CONNECT_PROCESS;
            Logc.e("aaron:--------reconnect----------");
            //状态客户端内部,向外部发送监听器
            subscriberToObserver(ConnectState.UNCONNECTED);
            intentionalDisconnect = false;
            dealWithConnect();
    }

    // 需要手动停止自动连接
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void disconnect() {
        // Set before gatt.disconnect() so that the callbacks it triggers already see the
        // disconnect as requested.
        intentionalDisconnect =true;
        if (gatt != null) {
            gatt.disconnect();
        }
        ViseBluetooth.getInstance().release();
    }


    public void disConnectDeviceByMac(){
                BluetoothDeviceManager.getInstance().disconnect(mac);
    }


    /**
     *
     * 注册管道，一个mac地址对应多个管道
     * @param pipe
     */
    public boolean registerPipe(String requestCode,Pipe pipe) {
        // Rejects a repeated request code, and also the same pipe under a new code, so a pipe is
        // never configured twice.
        if (devicePipes.containsKey(requestCode)||devicePipes.containsValue(pipe)){
            return false;
        }
        pipeQueue.add(pipe);
        devicePipes.put(requestCode, pipe);
        return true;
    }

    /**
     * 连接成功的回调
     * @param gatt
     * @param status
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onConnectSuccess(final BluetoothGatt gatt,int status) {
        // A connection that arrives after disconnect() is closed at once instead of being set up.
        if (intentionalDisconnect) {
            gatt.disconnect();
            return;
        }
        // The MTU saved by setMtu is requested again on every new connection; zero means none was
        // set.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (mtu>0) ){
            gatt.requestMtu(mtu);
        }
        retry =mCustomRetry;
        this.gatt = gatt;
        // Pipe setup runs later on the handler thread, not inside this callback.
        handler.sendEmptyMessage(MSG_REGISTER);
    }

    protected void  getAvailableServices(BluetoothGatt gatt)
    {
    }

    @Override
    public void onConnectFailure(BleException exception) {
        Logc.e("aaron:--------connect fail-------"+exception.getDescription());
        state = State.DISCONNECT;

        // Java reads this as (!intentionalDisconnect && retry > 0) || iConnectCallback == null.
        // With a callback, the device retries while retries remain and the disconnect was not
        // requested. Otherwise it falls through to the failure report at the end. Without a
        // callback, it retries while retry > 0. Once retries run out, it disconnects and notifies
        // observers, and onInitFail has no callback to tell. Example: a budget of 3 gives 3
        // retries after the first failure, so there are 4 attempts in all.
        if (!intentionalDisconnect && retry > 0 || iConnectCallback == null) {
            if (retry > 0) {
                retry--;
                handler.sendEmptyMessage(MSG_CONNECT);
            } else {
                disConnectDeviceByMac();
                subscriberToObserver(ConnectState.CONNECT_FAILURE);
                onInitFail(exception.getDescription());
            }
            return;
        }
        disConnectDeviceByMac();
        subscriberToObserver(ConnectState.CONNECT_FAILURE);
        iConnectCallback.onConnectFailure(exception);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onDisconnect(final String mac) {
        // A requested disconnect is reported to the caller and the GATT is closed, but the pipe
        // release and retry handling below still run.
        if (intentionalDisconnect&&iConnectCallback!=null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BaseBluetoothDevice.this.iConnectCallback.onDisconnect(mac);
                    disConnectDeviceByMac();
                    subscriberToObserver(ConnectState.CONNECT_FAILURE);
                }
            });
            if (this.gatt!=null){
                gatt.close();
            }
            Logc.e("aaron:--------gatt close-------"+retry);
        }
        Logc.e("aaron:--------disconnect-------"+retry);
        // Each pipe releases what it holds for the lost connection; MSG_REGISTER configures them
        // again after a reconnect.
        for (Pipe pipe : pipeQueue) {
            pipe.release();
        }
        this.state = State.DISCONNECT;
        // The decrement comes first: with retry at 3 this reconnects and leaves 2, while with
        // retry at 1 it reaches 0 and reports the disconnect. After a requested disconnect, the
        // queued MSG_CONNECT is dropped by the handler.
        if(--retry>0){
            handler.sendEmptyMessage(MSG_CONNECT);
        }else{
            if (iConnectCallback!=null&&!intentionalDisconnect){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseBluetoothDevice.this.iConnectCallback.onDisconnect(mac);
                        disConnectDeviceByMac();
                        subscriberToObserver(ConnectState.CONNECT_FAILURE);
                    }
                });
            }
        }
    }


    public void onDenied(final String reason) {
        if(iConnectCallback!=null&&iConnectCallback instanceof IDeviceConnectCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((IDeviceConnectCallback) iConnectCallback).onDenied(reason);
                }
            });
        }
    }

    /**
     * Each call configures at most one pipe; the pipe reports back through onInitSuccess or
     * onInitFail, so the pipes are set up one after another.
     */
    protected void init(BluetoothGatt gatt) {

        if (!pipeCacheQueue.isEmpty()) {
            pipeCacheQueue.poll().config(gatt, this);
        } else {
            this.state = State.CONNECT_SUCCESS;
            subscriberToObserver(ConnectState.CONNECTED);
            //直接发送请求
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (iConnectCallback != null) {
                        ViseBluetooth.getInstance().stopConnectByMac();
                        iConnectCallback.onConnectSuccess(gatt, 0);
                    }
                }
            }, 1000);
        }
    }


    @Override
    public void onInitSuccess(Pipe pipe) {
        // Goes through the handler rather than calling init() directly, so the next pipe is
        // configured on the handler thread.
        handler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    public void onInitFail(final String errMsg) {
        // Reported as an InitiatedException through the connect callback's failure method; nothing
        // happens if no callback is set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (iConnectCallback != null) {
                    iConnectCallback.onConnectFailure(new InitiatedException().setDescription(errMsg));
                }
            }
        });
    }


    public boolean isConnected() {
        return this.state==State.CONNECT_SUCCESS;
    }

    @NonNull
    public String getMac() {
        return mac;
    }

    public boolean subscribe(CmdInfo cmdInfo) {
        // Rejects a command already in the list, as judged by equals, and any command that has no
        // task callback.
        if (!subscribers.contains(cmdInfo)&&cmdInfo.getBleTaskCallback()!=null) {
            subscribers.add(cmdInfo);
            return true;
        }
        return false;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothDevice getDevice() {
        if (gatt != null) {
            return gatt.getDevice();
        }
        return null;
    }


    public abstract void read(CmdInfo cmdInfo);

    public abstract void send(CmdInfo cmdInfo);


    public BaseBluetoothDevice setMaxReconnectTimes(int num){
        // A negative count resets to the default of 3, and zero turns retries off. The new value
        // takes effect at the next connect() or successful connection.
        if(num<0){
            num=MAX_RECONNECT_TIMES;
        }
        this.mCustomRetry = num;
        return this;

    }

    public BaseBluetoothDevice setConnectStatusCallback(IConnectStatusCallback iConnectStatusCallback) {
        this.iConnectStatusCallback=iConnectStatusCallback;
        return this;
    }

    /**
     * Registers an action under each of four keys, then calls check(). The three denial actions
     * report a localized message through onDenied. The bluetooth_ready action reports CONNECTING
     * and starts connectByMac with this object as the callback.
     */
    private void dealWithConnect() {
        //检查蓝牙权限
        PermissionCheck.getInstance().with("bluetooth_deny", new Action1<Object>() {
            @Override
            public void call(Object o) {
                BaseBluetoothDevice.this.onDenied(BluetoothDeviceManager.getInstance().getContext().getString(R.string.common_bluetooth_deny_permission));
            }
        });

        PermissionCheck.getInstance().with("defy_open_bluetooth", new Action1<Object>() {
            @Override
            public void call(Object o) {
                BaseBluetoothDevice.this.onDenied(BluetoothDeviceManager.getInstance().getContext().getString(R.string.common_bluetooth_deny_permission));
            }
        });

        PermissionCheck.getInstance().with("defy_open_gps", new Action1<Object>() {
            @Override
            public void call(Object o) {
                BaseBluetoothDevice.this.onDenied(BluetoothDeviceManager.getInstance().getContext().getString(R.string.common_deny_gps_permission));
            }
        });
        PermissionCheck.getInstance().with("bluetooth_ready", new Action1<Object>() {
            @Override
            public void call(Object o) {
                subscriberToObserver(ConnectState.CONNECTING);
                ViseBluetooth.getInstance().connectByMac(mac,false,BaseBluetoothDevice.this);
            }
        });
        PermissionCheck.getInstance().check();
    }

    private void onReconnect( ) {
        if(iConnectCallback!=null&&iConnectCallback instanceof IDeviceConnectCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((IDeviceConnectCallback) iConnectCallback).onReconnect(mac);
                }
            });
        }
    }


    public void onReady( ) {
        // Only callbacks of the IDeviceConnectCallback type hear about readiness, but observers
        // always get READY.
        if(iConnectCallback!=null&&iConnectCallback instanceof IDeviceConnectCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((IDeviceConnectCallback) iConnectCallback).onReady();
                }
            });
        }
        subscriberToObserver(ConnectState.READY);
    }

    public void setMtu(int mtu) {
        // Below Lollipop the call does nothing, and the value is not kept either. Otherwise it is
        // requested at once if a GATT exists, and saved for later connections.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            if(gatt!=null){
                gatt.requestMtu(mtu);
            }
            this.mtu=mtu;
        }
    }


    private void subscriberToObserver(ConnectState connectState) {
        // Runs on the caller's thread, unlike the connect callbacks, which mostly go through the
        // handler.
        if(iConnectStatusCallback!=null&&connectState!=null){
            iConnectStatusCallback.onStatus(connectState.getCode());
        }
    }
}
