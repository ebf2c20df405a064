/*
 * Sends each queued command as a series of DataInfo writes without waiting for a GATT response.
 * MSG_FILL_DATA takes the next command only when none is current, queues the DataInfo items from
 * splitPacketFor20Byte and posts writeRunnable. sendData writes one item per call and posts
 * writeRunnable again after supervisionTime milliseconds while items remain; after the last item
 * it clears the current command and asks for the next. Write confirmations are ignored, and only
 * failures reach the command's callback.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.exception.InitiatedException;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.log.Logc;

/**
 * Description : 不需要响应的写入管道
 */

public class WriteNoResponsePipe extends WritePipe {
    /**
     * Delay in milliseconds between posting successive writes; the constructor always replaces
     * this default.
     */
    private int supervisionTime = 15;

    public WriteNoResponsePipe(UuidPacket uuidPacket, int supervisionTime) {
        super(uuidPacket);
        this.supervisionTime = supervisionTime;
        //配置写出类型
        gattKey.setType(DataType.OUT);
        //初始化往外写入操作
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Logc.e("history:handleMessage------");
                if (msg.what == MSG_FILL_DATA) {
                    Logc.e("history:currentCmdInfo------MSG_FILL_DATA--" + (currentCmdInfo == null));
                    // One command at a time: all of its items must be sent before currentCmdInfo
                    // is cleared.
                    if (cmdQueue.size() > 0 && currentCmdInfo == null) {
                        currentCmdInfo = cmdQueue.remove(0);
                        //进行缓冲包数据配置
                        try {
                            dataInfoQueue.addAll(splitPacketFor20Byte(currentCmdInfo));
                            handler.post(writeRunnable);
                        } catch (Exception e) {
                            // Splitting failed: the command is reported, dropped, and the next one
                            // is taken.
                            onFail(new InitiatedException().setDescription("error data"));
                            currentCmdInfo = null;
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_FILL_DATA);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onSuccess( byte[] data, int status) {

    }

    private void sendData() {
        // Does nothing when the item queue is empty.
        if (!dataInfoQueue.isEmpty()) {
            DataInfo dataInfo = dataInfoQueue.poll();
            if (characteristic != null && viseBluetooth.writeCharacteristic(bluetoothGatt, characteristic, dataInfo.getData(), gattKey)) {
                if (!dataInfoQueue.isEmpty()) {
                    handler.postDelayed(writeRunnable, supervisionTime);
                } else {
                    // No timeout is armed, so the next command starts as soon as the last item has
                    // been handed over for writing.
                    currentCmdInfo = null;
                    //继续下一条指令数据，不进行监听时间设置
                    handler.sendEmptyMessage(MSG_FILL_DATA);
                }
            } else {
                // A missing characteristic or a refused write stops posting for this command and
                // reports failure.
                onFail(new OtherException("Write on null characteristic"));
            }
        }
    }

    @Override
    public void onFailure(BleException exception) {
        handler.removeMessages(MSG_TIME_OUT);
        //通知回调
        onFail(exception);
        // Clearing the command lets the next MSG_FILL_DATA take a new one.
        currentCmdInfo = null;
    }

    private void onFail(BleException exception) {
        if (currentCmdInfo != null) {
            //通知回调
            if (currentCmdInfo.getBleTaskCallback() != null) {
                currentCmdInfo.getBleTaskCallback().onFailure(exception.setTag(currentCmdInfo));
            }
        }
    }

    @Override
    public void release() {
       // Release is the same as cleanTask: pause, empty both queues, and drop pending messages and
       // runnables.
       cleanTask();
    }

    @Override
    public void cleanTask() {
        super.cleanTask();
        dataInfoQueue.clear();
    }
}
