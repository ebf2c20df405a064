/*
 * Serves characteristic reads one at a time from the queue on its handler. MSG_FILL_DATA takes the
 * next command when the pipe is not paused and no read is in flight, starts the read and arms a
 * timeout. The GATT result arrives in onSuccess or onFailure, or else the timeout fires; onSuccess
 * and the timeout clear isReading and send MSG_FILL_DATA again. read(CmdInfo) is asynchronous with
 * a task callback, while read() blocks the calling thread until a blocking marker has been read.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.exception.TimeoutException;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description :读取的管道
 */

public class ReadPipe extends Pipe {

    /**
     * True from the start of a read until its result or timeout, so only one read is outstanding
     * at a time.
     */
    private AtomicBoolean isReading = new AtomicBoolean(false);
    private byte[] inData;
    public ReadPipe(UuidPacket uuidPacket) {
        super(uuidPacket);
        //配置读取类型
        gattKey.setType(DataType.READ);
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_FILL_DATA) {
                    // Queued reads wait while the pipe is paused (enable sends this message
                    // again), a read is in flight or the queue is empty.
                    if(isPauseTask || isReading.get()|| cmdQueue.size() == 0) {
                        return;
                    }
                    isReading.set(true);
                    currentCmdInfo = cmdQueue.remove(0);
                     //如果读取异常，直接调用失败
                    if (!viseBluetooth.readCharacteristic(bluetoothGatt, characteristic, gattKey)) {
                        // A read that could not be started fails at once and clears the flag,
                        // without arming a timeout.
                        onFailure(new OtherException("read fail ！"));
                        currentCmdInfo = null;
                        isReading.set(false);
                    } else {
                        listenAndTimer(currentCmdInfo, MSG_TIME_OUT);
                    }
                }
                if (msg.what == MSG_TIME_OUT) {
                    // The timed-out command is reported as failed, and the queue moves on.
                    onFailure(new TimeoutException());
                    isReading.set(false);
                    sendEmptyMessage(MSG_FILL_DATA);
                }
            }
        };
    }

    @Override
    protected void enable() {
        super.enable();
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    /**
     * 异步读取指令操作
     * @param cmdInfo 操作指令
     */
    public void read(CmdInfo cmdInfo) {
       // The command's limit time serves as its queue offset, so commands with shorter limits are
       // read first.
       insert(cmdInfo,cmdInfo.getLimitTime());
    }

    /**
     * 同步读取指令操作
     * @return 读取到对的数据
     */
    public byte[] read() throws Exception {
       synchronized (this) {
           // Must not be called on the handler's looper thread, because wait would block the
           // handler that performs the read and calls notify. The caller receives a copy of the
           // data.
           insert(0L);
           wait();
       }
       return inData == null?null:inData.clone();
    }

    @Override
    public void onSuccess( byte[] data, int status) {
        //取消超时消息
        handler.removeMessages(MSG_TIME_OUT);
        isReading.set(false);
        // Blocking markers hand the data to the thread waiting in read(), and the gattKey callback
        // is removed before notify; other commands get the data through their task callback.
        if (currentCmdInfo.isBlock().get()) {
            viseBluetooth.removeCallback(gattKey);
            inData = data.clone();
            synchronized (this) {
                notify();
            }
        } else {
            currentCmdInfo.setReceivePacket(data);
            //通知回调
            currentCmdInfo.getBleTaskCallback().onSuccess(currentCmdInfo, status);
        }
        //继续读取
        handler.sendEmptyMessage(MSG_FILL_DATA);
        // The device manager is told about every successful read.
        BluetoothDeviceManager.getInstance().onSuccess();
    }

    @Override
    public void onFailure(BleException exception) {
        if (currentCmdInfo != null) {
            //通知回调
            if (currentCmdInfo.getBleTaskCallback() != null) {
                // Callers get a generic read failure tagged with the command, whatever the
                // original exception was.
                currentCmdInfo.getBleTaskCallback().onFailure(new OtherException("read fail ！").setTag(currentCmdInfo));
            }
        }
        BluetoothDeviceManager.getInstance().onFail();
    }

    @Override
    public void release() {
        super.release();
        isReading.set(false);
        // Resets the last synchronous result to an empty array.
        inData = new byte[]{};
    }
}
