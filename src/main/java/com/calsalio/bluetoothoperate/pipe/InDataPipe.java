/*
 * Adds a 2048-byte receive cache to Pipe for pipes that take incoming characteristic data. Each
 * onSuccess first runs Pipe's command callback, then every registered listener, then appends the
 * bytes to the cache; read copies out what has been cached, and onFailure discards it. Subclasses
 * supply listen to enable incoming data, and listenAndTimer posts a delayed timeout message on the
 * subclass's handler.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.exception.BleException;

import java.util.ArrayList;

/**
 * Description :缓冲管道
 * 所有读取数数据的监听
 */

public abstract class InDataPipe extends Pipe {

    protected final int CACHE_LENGTH = 2048;
    protected byte[] receiveBuffer;                 //数据缓存区
    /**
     * Index of the next free cache byte, which is also the number of cached bytes.
     */
    protected int dataPosition ;           //数据填充位置
    protected  boolean isIndicate ;
    protected   ArrayList<IBleCallback> callbacks;

    public InDataPipe(UuidPacket uuidPacket) {
        super(uuidPacket);
        receiveBuffer = new byte[CACHE_LENGTH];
        dataPosition = 0;
        isIndicate = true;
        callbacks = new ArrayList<>();
    }

    public Pipe registerListener(IBleCallback callback){
        // Null and already registered listeners are ignored, so each listener is called once per
        // packet.
        if(callback != null && !callbacks.contains(callback)){
            callbacks.add(callback);
        }
        return this;
    }

    /**
     * 读取缓冲区数据
     * @return  返回读取的所有数据
     */
    protected byte[] read(){
        // Reading does not reset dataPosition, so the same bytes are returned again until
        // onFailure clears the cache.
        byte[] cpData = new byte[dataPosition];
        System.arraycopy(receiveBuffer,0,cpData,0,dataPosition);
        return cpData;
    }

    @Override
    public void onSuccess( byte[] data, int status) {
        super.onSuccess(data, status);

        for (IBleCallback callback : callbacks){
            callback.onSuccess(data, status);
        }
            // Data that would overflow the cache is not stored at all, although the listeners have
            // already seen it.
            if((data.length + dataPosition )<= receiveBuffer.length) {
                System.arraycopy(data, 0, receiveBuffer, dataPosition, data.length);
                dataPosition += data.length;
            }
    }
    @Override
    public void onFailure(BleException exception) {
        super.onFailure(exception);
        //清空临时数据区
        receiveBuffer = new byte[CACHE_LENGTH];
        dataPosition = 0;
    }

    /**
     * 发送延时的超时消息
     */
    protected synchronized void listenAndTimer(IBleCallback callback, int msg) {
        Message message = handler.obtainMessage(msg, callback);
        // Uses the current operateTimeout, which Pipe.listenAndTimer overwrites for each command.
        handler.sendMessageDelayed(message, operateTimeout);
    }
    /**
     * 需要注册监听管道的读取数据
     */
    protected abstract boolean listen(CallbackWrapper callback, boolean isIndicate);
}
