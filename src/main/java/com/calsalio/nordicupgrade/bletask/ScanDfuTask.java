/*
 * Scans for a BLE device whose name is DfuTarg, compared without case, and reports its address
 * through onFinishMessage, or reports failure if none is seen within ten seconds. Its run keeps
 * only the Bluetooth-enabled check, so the scan starts without any connected device.
 */
package com.calsalio.nordicupgrade.bletask;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.calsalio.nordicupgrade.bean.BleMessage;
import com.calsalio.nordicupgrade.callback.IBleResponse;

/**
 * 扫描dfu设备
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScanDfuTask extends BaseBleTask {
    public static final String DFU_NAME = "DfuTarg";


    public ScanDfuTask(Context context, IBleResponse bleResponse) {
        super(context, bleResponse);

    }

    @Override
    public void run() {
        taskStatus = true;
        if (!mBluetoothAdapter.isEnabled()) {
            unregisterObserver();
            onFailMessage(new BleMessage(this));
            isConnected = false;
            isStopTask = true;
            return;
        }


        registerObserver();
        doWork();
        unregisterObserver();
        isStopTask = true;
    }

    /**
     * 扫描名称为DfuTarg的设备
     */
    @Override
    public void doWork() {
        onStartMessage(new BleMessage(this));
        BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                String name = bluetoothDevice.getName();
                // Setting isStopTask on a match ends the waitResponse loop early and also tells
                // doWork afterwards that the scan already succeeded.
                if (name != null && name.equalsIgnoreCase(DFU_NAME)) {
                    mBluetoothAdapter.stopLeScan(this);
                    onFinishMessage(new BleMessage(bluetoothDevice.getAddress(), ScanDfuTask.this));
                    isStopTask = true;
                }
            }
        };
        mBluetoothAdapter.startLeScan(leScanCallback);
        // The scan callback never sets mDeviceRespondOk, so the wait ends either when a match
        // stops the task or after 1000 polls of 10 ms.
        waitResponse(10000);  //10秒钟未找到则超时
        // A task still running here means the timeout expired, so the scan is stopped and failure
        // is reported.
        if (!isStopTask) {
            mBluetoothAdapter.stopLeScan(leScanCallback);
            onFailMessage(new BleMessage(this));
        }
    }

    @Override
    public void onOperationSuccess(byte[] data) {

    }

    @Override
    protected void parseData(byte[] data) {

    }
}
