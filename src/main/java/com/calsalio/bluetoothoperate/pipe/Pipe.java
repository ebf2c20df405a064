/*
 * Base class for a pipe bound to one GATT characteristic, holding a time-ordered command queue, a
 * pause flag and a handler that subclasses create. config resolves the service, characteristic and
 * optional descriptor from the UuidPacket, points gattKey at this pipe and the characteristic, and
 * calls enable, which subclasses override to start listening. Init results go to a one-shot
 * InitCallBack. BLE results arrive through IBleCallback and are forwarded to the current command's
 * task callback. insert adds commands in order of their scheduled time and sends MSG_FILL_DATA so
 * the subclass handler can take the next one.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Message;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.pipe.listener.InitCallBack;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Description : 抽象指令管道
 */

public abstract class Pipe implements IBleCallback<byte[]>,InitCallBack {
    /**
     * Message codes shared by the subclass handlers: timeout, and take the next command.
     */
    public final int MSG_TIME_OUT = -1;
    public final int MSG_FILL_DATA = 1;
    public final int DEFAULT_OPERATE_TIME = 10 * 1000;
    /**
     * In milliseconds; changed by listenAndTimer and setOperateTimeout and used by any later
     * timer.
     */
    protected int operateTimeout = DEFAULT_OPERATE_TIME;
    protected ArrayList<CmdInfo> cmdQueue = new ArrayList<>();
    protected CmdInfo currentCmdInfo = null;
    /**
     * Starts paused; enable or a subclass's init success clears it, and cleanTask sets it again.
     */
    protected boolean isPauseTask = true;         //管道暂停标志
    protected InitCallBack initCallBack;
    protected UuidPacket uuidPacket;
    protected ViseBluetooth viseBluetooth;
    protected BluetoothGatt bluetoothGatt;
    protected BluetoothGattCharacteristic characteristic;
    protected BluetoothGattDescriptor descriptor;
    /**
     * Stays null until a subclass constructor creates it; insert and listenAndTimer need it.
     */
    protected Handler handler;
    /**
     * Key under which this pipe is registered with the bluetooth instance; config and initFromUuid
     * tag it with the characteristic and set this pipe as its callback.
     */
    public CallbackWrapper gattKey;

    public Pipe(UuidPacket uuidPacket) {
        if (uuidPacket != null) {
            this.uuidPacket = uuidPacket;
        } else {
            throw new NullPointerException("uuidPacket  is null !");
        }
        viseBluetooth = ViseBluetooth.getInstance();
        gattKey = new CallbackWrapper();
    }

    public void config(BluetoothGatt gatt, InitCallBack initCallBack) {
        if (initCallBack == null) {
            throw new NullPointerException("initCallBack  is null !");
        }
        if (gatt == null) {
            throw new NullPointerException("bluetoothGatt  is null !");
        }
        this.initCallBack = initCallBack;
        this.bluetoothGatt = gatt;
        initFromUuid(gatt, uuidPacket);
        // When no characteristic is found, initFromUuid has already reported the failure through
        // the init callback.
        if (characteristic == null) {
            return;
        }
        gattKey.setCallback(this);
        gattKey.setTag(characteristic);
        // If the descriptor lookup failed, the init callback has already been used, so a success
        // reported from enable reaches no one.
        enable();
    }

    /**
     * 通过蓝牙管道初始化
     *
     * @param uuidPacket 蓝牙资源
     */
    @TargetApi(18)
    public Pipe initFromUuid(BluetoothGatt mBluetoothGatt, UuidPacket uuidPacket) {
        if (uuidPacket.checkNull()) {
            onInitFail("can't init the pipe!");
            return this;
        }
        //获取GATT 服务
        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(uuidPacket.getService()));
        if (service == null) {
            onInitFail("service is null !");
            return this;
        }
        //获取GATT 特征
        characteristic = service.getCharacteristic(UUID.fromString(uuidPacket.getCharacteristic()));
        if (characteristic == null) {
            onInitFail("characteristic is null!");
            return this;
        }

        // A descriptor is optional: a null or empty UUID skips the lookup.
        if((null != uuidPacket.getDescriptor()) && !uuidPacket.getDescriptor().isEmpty()) {
            //获取GATT 描述
            descriptor = characteristic.getDescriptor(UUID.fromString(uuidPacket.getDescriptor()));
            if (descriptor == null) {
                onInitFail(uuidPacket.getDescriptor() + " --- descriptor is null!");
            }
        }
        //配置gatt 控制标签
        gattKey.setTag(characteristic);
        gattKey.setCallback(this);
        return this;
    }

    protected synchronized void listenAndTimer(CmdInfo cmdInfo, int msg) {
        
        Message message = handler.obtainMessage(msg, cmdInfo);
        // A non-positive limit falls back to 10 seconds; the chosen value stays in operateTimeout.
        operateTimeout = cmdInfo.getLimitTime() > 0 ? cmdInfo.getLimitTime() : DEFAULT_OPERATE_TIME;
        handler.sendMessageDelayed(message, operateTimeout);
    }

    /**
     * 插入所需处理的指令
     */
    protected void insert(CmdInfo cmdInfo, int when) {
        if (cmdInfo == null) {
            return;
        }
        // when is an offset in milliseconds from now. The queue stays sorted by this time, and
        // ties go after existing entries. Example: with times 100 and 200 queued, 150 goes to
        // index 1 and a second 200 goes to the end.
        long rightTime = System.currentTimeMillis() + when;
        cmdInfo.setWhen(rightTime);
        for (int i = 0; i < cmdQueue.size(); i++) {
            if (rightTime < cmdQueue.get(i).getWhen()) {
                cmdQueue.add(i, cmdInfo);
                cmdInfo = null;
                break;
            }
        }
        if (cmdInfo != null) {
            cmdQueue.add(cmdInfo);
        }
        // The time only orders the queue; the handlers in ReadPipe and WriteNoResponsePipe take
        // entries without waiting for it.
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    protected void insert(long when) {
        // Queues an empty blocking marker for ReadPipe's synchronous read; it is timed from the
        // new CmdInfo's own when value rather than from the clock.
        CmdInfo cmdInfo = new CmdInfo();
        long rightTime = cmdInfo.getWhen() + when;
        cmdInfo.setWhen(rightTime);
        cmdInfo.setBlock(true);
        for (int i = 0; i < cmdQueue.size(); i++) {
            if (rightTime < cmdQueue.get(i).getWhen()) {
                cmdQueue.add(i, cmdInfo);
                cmdInfo = null;
                break;
            }
        }
        if (cmdInfo != null) {
            cmdQueue.add(cmdInfo);
        }
        handler.sendEmptyMessage(MSG_FILL_DATA);
    }

    /**
     * Drops the queued and current commands; unlike cleanTask, it leaves handler messages and the
     * pause flag alone.
     */
    public void release() {
        currentCmdInfo = null;
        cmdQueue.clear();
    }

    /**
     * 初始化成功，并配置完成
     *
     * @param pipe 初始化的管道
     */
    @Override
    public void onInitSuccess(Pipe pipe) {
        // Delivered once: the callback is cleared, so any later success or failure report is
        // ignored.
        if (initCallBack != null) {
            initCallBack.onInitSuccess(pipe);
            initCallBack = null;
        }
    }

    @Override
    public void onInitFail(String msg) {
        if (initCallBack != null) {
            initCallBack.onInitFail(msg);
            initCallBack = null;
        }
    }

    public void cleanTask() {
        // Pauses the pipe and removes every pending message and posted runnable, including
        // timeouts, but keeps currentCmdInfo.
        isPauseTask = true;
        if (cmdQueue.size() > 0) {
            cmdQueue.clear();
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSuccess( byte[] data, int status) {

        if (currentCmdInfo != null) {
            //通知回调
            if (currentCmdInfo.getBleTaskCallback() != null) {
                currentCmdInfo.getBleTaskCallback().onSuccess(data, status);
            }
        }

    }

    @Override
    public void onFailure(BleException exception) {
        if (currentCmdInfo != null) {
            //通知回调
            if (currentCmdInfo.getBleTaskCallback() != null) {
                // The exception is tagged with the command it belongs to.
                currentCmdInfo.getBleTaskCallback().onFailure(exception.setTag(currentCmdInfo));
            }
        }
    }

    protected void enable() {
        // Default for pipes that need no setup: the pipe is ready at once.
        isPauseTask = false;
        onInitSuccess(this);
    }

    public void setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
    }


    @Override
    public String toString() {
        return uuidPacket.getCharacteristic();
    }
}
