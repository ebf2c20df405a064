/*
 * Turns on notification or indication for a characteristic and routes its incoming data through
 * InDataPipe. enable registers gattKey for incoming data, then requests the notification through a
 * one-shot CallbackWrapper keyed on the descriptor; that wrapper's success reports init success,
 * and a timeout message reports failure if no answer has come. Either outcome removes the wrapper.
 */
package com.calsalio.bluetoothoperate.pipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.CallbackWrapper;
import com.calsalio.bluetoothbase.common.DataType;
import com.calsalio.bluetoothbase.exception.BleException;

/**
 * Description :通知管道，基于指示处理
 */

public class NotifyIndicatePipe extends InDataPipe {

    private CallbackWrapper callbackWrapper;
    /**
     * Receives only the result of enabling the notification, not characteristic data.
     */
    private IBleCallback callback = new IBleCallback() {
        @Override
        public void onSuccess(Object data, int status) {
            // Cancels the pending timeout so it cannot also report a failure.
            handler.removeMessages(MSG_TIME_OUT);
            onInitSuccess(NotifyIndicatePipe.this);
        }

        @Override
        public void onFailure(BleException exception) {
            onInitFail(exception.getDescription());
        }
    };

    public NotifyIndicatePipe(UuidPacket uuidPacket, boolean indicate) {
        super(uuidPacket);
        isIndicate = indicate;
        // The handler runs on the looper of the thread that constructs the pipe.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_TIME_OUT){
                    synchronized (handler) {
                        // initCallBack is cleared after the first result, so a timeout after
                        // success or failure does nothing.
                        if (initCallBack != null) {
                            onInitFail("!!!time out!!!");
                        }
                    }
                }
            }
        };

    }

    @Override
    protected void enable() {
        //配置tag
        gattKey.setType(DataType.IN);
        //监听读取
        viseBluetooth.addCallBack(gattKey);
            // This wrapper is keyed on the descriptor, separately from gattKey, which is keyed on
            // the characteristic and receives the data.
            callbackWrapper = new CallbackWrapper().setCallback(callback)
                    .setTag(descriptor).setType(DataType.OUT);
            if (!listen(callbackWrapper, isIndicate)) {
                onInitFail("enable fail!");
            } else {
                // The timeout starts only when the request was accepted; a refused request fails
                // at once.
                handler.sendEmptyMessageDelayed(MSG_TIME_OUT, operateTimeout);
            }
    }

    @Override
    protected boolean listen(CallbackWrapper callback,boolean isIndicate) {
        return viseBluetooth.enableCharacteristicNotification(bluetoothGatt, characteristic, descriptor, callback,isIndicate);
    }

    @Override
    public void onInitSuccess(Pipe pipe) {
        super.onInitSuccess(pipe);
        // Lifts the pause flag that Pipe starts with.
        isPauseTask = false;//继续执行任务
        viseBluetooth.removeCallback(callbackWrapper);
    }

    @Override
    public void onInitFail(String msg) {
        super.onInitFail(msg);
        viseBluetooth.removeCallback(callbackWrapper);
    }

    @Override
    public void release() {
       super.release();
       // Stops data for this characteristic from reaching this pipe.
       viseBluetooth.removeCallback(gattKey);
    }
}
