/*
 * Sends byte arrays to a BLE device by cutting them into 20-byte DataInfo chunks held in a queue
 * and writing one chunk per run of sendRunnable on a main-looper Handler, spaced sendSleepTime
 * milliseconds apart. Each send also schedules a message that, after 3 seconds, resets the receive
 * buffer and its index. Read and notification calls go straight to the shared ViseBluetooth
 * instance. clear cancels pending work and drops the handler, after which send returns without
 * writing.
 */
package com.calsalio.bluetoothoperate.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.OtherException;
import com.calsalio.bluetoothbase.utils.HookManager;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.mode.DataInfo;

import java.util.LinkedList;
import java.util.Queue;

/**
 * <p>描述：通讯协议基类</p>
 * 提供发送，接收，分包等方法的定义<br>
 */
public abstract class BaseBleDevice {

    /**
     * Message code for the delayed receive-buffer reset.
     */
    protected static final int DEVICE_SEND_DATA = 0;

    protected Queue<DataInfo> dataInfoQueue = new LinkedList<>();

    /**
     * Delay in milliseconds between consecutive chunk writes.
     */
    protected int sendSleepTime = 100;

    /**
     * Each reset allocates a buffer of this size, so with the default 0 the buffer holds nothing
     * until this is changed.
     */
    protected int bufferLength = 0;

    protected byte[] buffer = new byte[bufferLength];

    protected int bufferIndex = 0;

    protected ViseBluetooth viseBluetooth;

    public ViseBluetooth getViseBluetooth() {
        return viseBluetooth;
    }

    /**
     * Bound to the main looper, so chunk writes and buffer resets all run on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEVICE_SEND_DATA:
                    //重置接收缓冲
                    bufferIndex = 0;
                    buffer = new byte[bufferLength];
                    break;
            }
        }
    };

    protected Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            sendData();
        }
    };

    protected BluetoothGattCharacteristic writeCharacteristic;

    protected IBleCallback writeBleCallback;

    public BaseBleDevice() {
        viseBluetooth = ViseBluetooth.getInstance();
    }

    /**
     * 该函数是发送数据给BLE设备
     *
     * @param writeBleCallback BLE回调
     * @param data             发送的数据源
     */
    public void send(IBleCallback writeBleCallback, byte[] data) {
        printWriteData(data, 0);
        this.writeBleCallback = writeBleCallback;

        // The callback is stored before validation, so it replaces the previous one even when this
        // call throws.
        if (data == null || data.length == 0) {
            throw new NullPointerException("this data is null or empty!");
        }

        // After clear the handler is null, so later sends stop here without writing.
        if (dataInfoQueue == null || handler == null) return;

        //防止没有清空队列
        dataInfoQueue.clear();

        // The queue is replaced rather than appended to, so unsent chunks of an earlier packet are
        // dropped.
        dataInfoQueue = splitPacketFor20Byte(data);

        // Removing a pending run first leaves a single write chain, the one draining the new
        // queue.
        handler.removeCallbacks(sendRunnable);
        handler.post(sendRunnable);

        // Each send queues a new delayed reset. Earlier pending resets are removed first.
        handler.removeMessages(DEVICE_SEND_DATA);
        handler.sendEmptyMessageDelayed(DEVICE_SEND_DATA, 3000);

    }

    /**
     * 该函数是发送数据给BLE设备
     *
     * @param writeCharacteristic 待写入的特征值
     * @param writeBleCallback    BLE回调
     * @param data                发送的数据源
     */
    public void send(BluetoothGattCharacteristic writeCharacteristic, IBleCallback writeBleCallback, byte[] data) {

        printWriteData(data, 0);
        // The characteristic stays stored, so later two-argument sends also write to it;
        // printWriteData runs again inside the delegated send, so this path calls it twice.
        this.writeCharacteristic = writeCharacteristic;
        this.send(writeBleCallback, data);

    }

    /**
     * 使能或关闭特征值通知
     *
     * @param receivedBleCallback BLE通知数据回调
     */
    public void receive(IBleCallback receivedBleCallback, boolean isIndication) {

        if (viseBluetooth != null) {
            viseBluetooth.enableCharacteristicNotification(receivedBleCallback, isIndication);
        }

    }

    /**
     * 使能或关闭指定特征值的通知
     *
     * @param receivedCharacteristic 使能的通知特征值
     * @param receivedBleCallback    BLE通知数据回调
     */
    public void receive(BluetoothGattCharacteristic receivedCharacteristic, IBleCallback
            receivedBleCallback, boolean isIndication) {

        if (viseBluetooth != null) {
            viseBluetooth.enableCharacteristicNotification(receivedCharacteristic,
                    receivedBleCallback, isIndication);
        }

    }

    /**
     * 读取特征值
     *
     * @param readBleCallback BLE回调
     */
    public void read(IBleCallback readBleCallback) {

        if (viseBluetooth != null) {
            viseBluetooth.readCharacteristic(readBleCallback);
        }

    }

    /**
     * 读取指定特征值
     *
     * @param readBleCallback BLE回调
     */
    public void read(BluetoothGattCharacteristic readCharacteristic, IBleCallback
            readBleCallback) {

        if (viseBluetooth != null) {
            viseBluetooth.readCharacteristic(readCharacteristic, readBleCallback);
        }
    }


    /**
     * 清空发送队列、消息及蓝牙资源
     */
    public void clear() {

        // An empty queue is left in place; only a non-empty one is released to null.
        if (dataInfoQueue != null && dataInfoQueue.size() > 0) {
            dataInfoQueue.clear();
            dataInfoQueue = null;
        }

        if (handler != null) {
            synchronized (handler) {
                if (handler != null) {
                    handler.removeCallbacks(sendRunnable);
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            }
        }

        if (viseBluetooth != null) {
            viseBluetooth.clear();
        }

    }

    /**
     * 子类需要重写的方法
     * abstract method
     *
     * @param packet   split packet
     * @param callback back parsed string
     */
    public abstract void parse(final byte[] packet, IReceiveCallback<String> callback);

    /**
     * 打印发送的数据，默认不做处理
     *
     * @param data 需要发送的总数据包
     */
    public void printWriteData(byte[] data, int dataType) {
    }

    /**
     * 在此打印 ble 接收到的数据
     *
     * @param value 数据 byete 数组
     */
    public void printReceivedData(byte[] value) {
        // Received bytes are handed to the HookManager singleton.
        HookManager.getInstance().onReceived(value);
    }

    /**
     * 按每包20字节拆分
     * 子类可重写该方法
     *
     * @param data 需要发送的数据包
     * @return 加入到发送队列的数据包集合
     */
    protected Queue<DataInfo> splitPacketFor20Byte(byte[] data) {
        // Example: 45 bytes become chunks of 20, 20 and 5, each marked SEND so sendData will write
        // it.
        Queue<DataInfo> infoQueue = new LinkedList<>();

        if (data == null) {
            return infoQueue;
        }

        int index = 0;
        // The do-while always produces at least one chunk, even for empty input, which send has
        // already rejected.
        do {
            byte[] surplusData = new byte[data.length - index];
            System.arraycopy(data, index, surplusData, 0, data.length - index);

            byte[] sendData;

            if (surplusData.length <= 20) {
                sendData = new byte[surplusData.length];
                System.arraycopy(surplusData, 0, sendData, 0, surplusData.length);

                index += surplusData.length;
            } else {
                sendData = new byte[20];
                System.arraycopy(data, index, sendData, 0, 20);

                index += 20;
            }

            DataInfo dataInfo = new DataInfo();
            dataInfo.setData(sendData);
            dataInfo.setDataType(DataInfo.DataType.SEND);
            infoQueue.offer(dataInfo);

        } while (index < data.length);

        return infoQueue;

    }

    /**
     * 发送数据
     */
    private void sendData() {

        // Each post of sendRunnable lands here and writes at most one chunk.
        if (writeBleCallback == null) {
            throw new NullPointerException("this bleCallback is null!");
        }

        // An empty or released queue is reported to the callback rather than thrown.
        if (dataInfoQueue == null || dataInfoQueue.isEmpty()) {
            writeBleCallback.onFailure(new OtherException("this Queue is empty!"));
            return;
        }

        //从队列中获取数据
        DataInfo dataInfo = dataInfoQueue.poll();

        if (dataInfo != null && dataInfo.getDataType() == DataInfo.DataType.SEND) {
            if (viseBluetooth != null) {
                // A characteristic stored by the three-argument send takes priority; otherwise
                // ViseBluetooth's overload without a characteristic is used.
                if (writeCharacteristic != null) {
                    viseBluetooth.writeCharacteristic(writeCharacteristic, dataInfo.getData(),
                            writeBleCallback);
                } else {
                    viseBluetooth.writeCharacteristic(dataInfo.getData(), writeBleCallback);
                }
            }

            //判断是否还有待发送数据
            if (dataInfoQueue.peek() == null || dataInfoQueue.peek().getDataType() != DataInfo.DataType.SEND) {
                return;
            }

            handler.postDelayed(sendRunnable, sendSleepTime);

        } else {
            writeBleCallback.onFailure(new OtherException("this dataType is not send!"));
        }
    }

}
