/*
 * Provides the common lifecycle for BLE command tasks: work marks the task live and hands it to
 * the BleManager's executor, and run checks that Bluetooth is on and a device is connected, then
 * registers the task as response observer around the subclass's doWork. Notifications arrive
 * through onNotify and go to parseData, where subclasses set mDeviceRespondOk, while waitResponse
 * polls that flag on the worker thread. isStopTask is shared between the worker, the notification
 * side and stopSyncTask. Every outcome goes out through the four message callbacks, forwarded to
 * the IBleResponse given at construction.
 */
package com.calsalio.nordicupgrade.bletask;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.nordicupgrade.BleManager;
import com.calsalio.nordicupgrade.bean.BleMessage;
import com.calsalio.nordicupgrade.callback.DeviceReponseObserver;
import com.calsalio.nordicupgrade.callback.IBleResponse;

import java.util.concurrent.ExecutorService;

/**
 * 蓝牙操作基类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BaseBleTask implements Runnable, DeviceReponseObserver, IBleResponse {
    public static final String TAG = "BleTask";
    /**
     * Default response wait in milliseconds; waitResponse turns it into 300 polls of 10 ms.
     */
    public static final int TIME_OUT = 3000;
    /**
     * Static, so every task shares the adapter fetched by the first task constructed.
     */
    protected static BluetoothAdapter mBluetoothAdapter;
    private ExecutorService taskExecutorService;
    protected BleManager bleManager;
    protected IBleResponse response;
    protected Context mContext;


    protected byte[] sendDataArray;
    protected byte[] receiveDataArray;
    /**
     * True while the task is not running; work sets it false, and run, stopSyncTask or a subclass
     * set it back, which also ends waitResponse.
     */
    protected volatile boolean isStopTask;
    protected boolean taskStatus;
    protected boolean isConnected;
    private BaseBleTask bleTask;
    //蓝牙响应
    protected volatile boolean mDeviceRespondOk;


    public BaseBleTask(Context context, IBleResponse bleResponse) {
        mContext = context;
        bleTask = this;
        response = bleResponse;
        // A new task counts as stopped until work is called, so isAlive is false before then.
        isStopTask = true;
        taskStatus = true;
        bleManager = BleManager.getInstance();
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

    }

    public void registerObserver() {
        if (bleManager != null) {
            bleManager.registerObserver(bleTask);
        }
    }


    @Override
    public void run() {
        taskStatus = true;
        // Each failure path reports through onFailMessage and marks the task stopped, so isAlive
        // turns false.
        if (!mBluetoothAdapter.isEnabled()) {
            unregisterObserver();
            onFailMessage(new BleMessage(bleTask));
            isConnected = false;
            isStopTask = true;
            return;
        }

        if (bleManager == null) {
            bleManager = BleManager.getInstance();
            unregisterObserver();
            onFailMessage(new BleMessage(bleTask));
            isStopTask = true;
            return;
        }

        isConnected = bleManager.isConnected();
        if (!isConnected) {
            onFailMessage(new BleMessage("ble not connected", bleTask));
            unregisterObserver();
            isStopTask = true;
            return;
        }

        // The observer is registered only for the duration of doWork, so notifications outside it
        // do not reach this task.
        registerObserver();
        doWork();
        unregisterObserver();
        isStopTask = true;
    }

    public abstract void doWork();

    /**
     * Returns the BleManager's write result; SwitchToDfuTask treats false as an unsent command and
     * skips waiting for a response.
     */
    public boolean sendCmdToBleDevice(byte[] data) {
        if (bleManager != null) {
            return bleManager.write(data);
        } else {
            onFailMessage(new BleMessage(bleTask));
        }
        return false;
    }

    public void stopSyncTask() {
        isStopTask = true;
        unregisterObserver();
    }


    public void unregisterObserver() {
        if (bleManager != null) {
            bleManager.unRegisterObserver();
        }
    }

    /**
     * 等待接收数据
     *
     * @param time 以10为单位计时
     * @return
     */
    public boolean waitResponse(int time) {
        // The budget becomes a count of 10 ms polls: 3000 gives 300 polls, about three seconds,
        // returning true as soon as mDeviceRespondOk is seen and false once the polls run out.
        time /= 10;
        while (!isStopTask) {
            try {
                if (time-- > 0) {
                    if (mDeviceRespondOk) {
                        return true;
                    }
                } else {
                    return false;
                }
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait without a response and keeps the interrupt status.
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Reached only after the task is stopped: the result says whether a response came.
        return mDeviceRespondOk;
    }

    /**
     * 开始任务
     */
    public void work() {
        BleLog.i(" -----------in work here ---------------");
        isStopTask = false;
        // The task runs on the executor owned by BleManager; when there is no executor, nothing is
        // submitted.
        taskExecutorService = bleManager.getExecutorService();
        if (taskExecutorService == null)
            return;
        taskExecutorService.execute(this);
    }

    /**
     * 解析数据
     *
     * @param data
     */
    protected abstract void parseData(byte[] data);

    /**
     * 设备响应
     *
     * @param gatt
     * @param characteristic
     */
    @Override
    public void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        parseData(characteristic.getValue());
    }

    @Override
    public void onOperationFail(String msg) {

    }

    /**
     * ---------------------------封装------------------------------------
     */
    @Override
    public void onStartMessage(BleMessage message) {
        if (response != null) {
            response.onStartMessage(message);
        }
    }

    /**
     * 失败回调
     *
     * @param message
     */
    @Override
    public void onFailMessage(BleMessage message) {
        if (response != null) {
            response.onFailMessage(message);

        }

    }

    /**
     * 进度回调
     *
     * @param bleMessage
     */
    @Override
    public void onProgressMessage(BleMessage bleMessage) {
        if (response != null) {
            response.onProgressMessage(bleMessage);
        }

    }

    /**
     * 回调结束
     *
     * @param message
     */
    @Override
    public void onFinishMessage(BleMessage message) {
        if (response != null) {
            response.onFinishMessage(message);
        }
    }


    public boolean isAlive() {
        return !isStopTask;
    }


    /**
     * 检查是否完整
     *
     * @param i
     * @return
     */
    public boolean checkCompleteness(int i, int sum) {
        int retval = 0;
        // Sums 1 through i-1 and compares the total with sum: for i = 4 the total is 1 + 2 + 3 =
        // 6, so checkCompleteness(4, 6) is true; for i of 1 or less the total is 0.
        for (int n = 1; n < i; n++) {
            retval += n;
        }
        return retval == sum;
    }

}
