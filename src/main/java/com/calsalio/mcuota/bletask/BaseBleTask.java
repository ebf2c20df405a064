/*
 * Base for one request-and-acknowledge step of an MCU upgrade over BLE. run() calls the subclass's
 * doWork() to send a command, then polls mDeviceRespondOk, which the subclass's parseData sets
 * from the device's reply. It retries up to DEFAULT_TIMES. work() queues the task on the device's
 * executor. Failures reach the outer response at most once, and only after the retries are used
 * up. Progress and finish are forwarded to it directly.
 */
package com.calsalio.mcuota.bletask;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.mcuota.bean.BleMessage;
import com.calsalio.mcuota.callback.IBleResponse;
import com.calsalio.mcuota.manager.McuBluetoothDevice;

import java.util.concurrent.ExecutorService;

public abstract class BaseBleTask implements Runnable, IBleResponse, IBleCallback<CmdInfo> {

    public static final int DEFAULT_TIMES = 3;
    /**
     * Five seconds in milliseconds, used both as the polling wait and as each command's limit
     * time.
     */
    public static final int TIME_OUT = 1000 * 5;
    protected int retryTimes;
    /**
     * Volatile, so a change made on another thread is seen by the polling loop in waitResponse.
     */
    protected volatile boolean isStopTask;
    protected IBleResponse response;
    protected McuBluetoothDevice device;
    protected volatile boolean mDeviceRespondOk;
    private ExecutorService taskExecutorService;
    /**
     * Makes sure the outer response gets at most one failure.
     */
    private boolean mFailureReported;

    public BaseBleTask(McuBluetoothDevice device, IBleResponse response) {
        this.response = response;
        this.isStopTask = false;
        this.device = device;
        this.retryTimes = DEFAULT_TIMES;
    }

    @Override
    public void run() {
        // retryTimes is decremented before each attempt, so with 3 tries it is already 0 during
        // the third, and only failures raised from then on are passed on.
        while (retryTimes > 0) {
            retryTimes--;
            this.doWork();
            waitResponse(TIME_OUT);
            if (mDeviceRespondOk) {
                onFinish(new BleMessage(this));
                return;
            }
        }
        // retryTimes is 0 here, so this failure is passed on unless one already was.
        onFailed(new BleMessage("No ack after retry many times", this));
    }

    protected abstract void parseData(byte[] data);


    public abstract void doWork();

    public void sendCmdToBleDevice(byte[] data, int cmd) {

        if (device != null) {
            CmdInfo cmdInfo = new CmdInfo();
            cmdInfo.setBleTaskCallback(this);
            // The payload is cloned, so later changes to the caller's array do not reach the
            // queued command. A null array throws NullPointerException.
            cmdInfo.setSendParameter(data.clone());
            cmdInfo.setMac(device.getMac());
            cmdInfo.setCmd(cmd);
            cmdInfo.setLimitTime(TIME_OUT);
            device.send(cmdInfo);
        } else {
            // This goes through onFailed, so it is dropped while retries remain.
            onFailed(new BleMessage("McuBluetoothDevice is null!", this));
        }
    }

    public void stopSyncTask() {
        isStopTask = true;
    }

    public boolean waitResponse(int timeout) {

        // Polls every 10 ms: 5000 ms gives 500 checks. It returns whether a response came: false
        // when every tick was used up or the task was stopped, and at once on an interrupt.
        int tick = timeout / 10;
        while (!isStopTask && tick > 0 && !mDeviceRespondOk) {
            tick--;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait without a response and keeps the interrupt status.
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return mDeviceRespondOk;
    }

    public void work() {
        // With no executor the task never starts and no callback fires.
        taskExecutorService = device.getExecutorService();
        if (taskExecutorService == null) {
            return;
        }
        taskExecutorService.execute(this);
    }

    @Override
    public synchronized void onFailed(BleMessage error) {
        // Failures are passed on only once retryTimes is 0, and only once. Earlier ones are
        // swallowed, which leaves run() free to retry.
        if (response != null && retryTimes == 0 && !mFailureReported) {
            mFailureReported = true;
            response.onFailed(error);
        }
    }

    @Override
    public void onProgress(BleMessage progress) {
        if (response != null) {
            response.onProgress(progress);
        }
    }

    @Override
    public void onFinish(BleMessage message) {
        if (response != null) {
            response.onFinish(message);
        }
    }
}
