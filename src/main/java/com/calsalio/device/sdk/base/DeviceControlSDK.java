/*
 * Abstract base for a device controller that ties DeviceControlApi to subclass hooks. onCreate
 * must run first: it stores the data listener, builds the API wrapper and loads protocol data. It
 * then calls onInit with the loaded bundle and true, or with null and false on failure. Sends pass
 * through a SenderRule whose callback casts the data to T and hands it to the subclass onSend.
 * sendAndDelayUpdateUI pauses listener updates for five seconds on the main thread, and onDestroy
 * cancels that pending resume before onRelease.
 */
package com.calsalio.device.sdk.base;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.sdk.api.DeviceControlApi;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.callback.IDeviceControl;
import com.calsalio.device.sdk.callback.ISendRule;
import com.calsalio.device.sdk.callback.OnDeviceDataListener;
import com.calsalio.device.sdk.callback.OnProtocolLoadListener;
import com.calsalio.device.sdk.callback.OnSendListener;
import com.calsalio.device.sdk.util.SenderRule;

import rx.functions.Action0;
import rx.functions.Action1;

public abstract class DeviceControlSDK<T,K> implements IDeviceControl<T,K> {

    protected DeviceControlApi deviceApi;
    protected OnDeviceDataListener onDeviceDataListener;
    protected DeviceBean bean;
    protected boolean isUdp=false;
    /**
     * Bound to the main looper, so the delayed resume runs on the main thread.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    private int intervalUpdateViewDelay = 5000; //ms
    /**
     * Clears the stop-update flag. It dereferences onDeviceDataListener, so it relies on onCreate
     * having set it first.
     */
    private Runnable updateViewFlagRunnable = new Runnable() {
        @Override
        public void run() {
            onDeviceDataListener.setStopUpdate(false);
        }
    };
    //发送规则
    private SenderRule senderRule ;

    public DeviceControlSDK(DeviceBean bean) {
        this.bean = bean;
        senderRule = new SenderRule(new ISendRule() {
            @Override
            public void onSendData(Object o, OnSendListener onProcessListener) {
                  // Unchecked cast: the object must be the T originally passed to send.
                  onSend((T) o,onProcessListener);
            }
        });
    }

    @Override
    public boolean isDeviceReady() {
        return isDeviceAlready();
    }

    @Override
    public void send(T bean, OnSendListener onProcessListener) {
        // Hands the data to SenderRule instead of calling onSend directly.
        senderRule.notifyData(bean,onProcessListener);
    }

    @Override
    public void onResume() {

        // Replays the stored status to the listener; statuses other than SERVER_ONLINE and OFFLINE
        // trigger nothing.
        if(bean != null) {
            if (bean.getOnlineStatus() == DeviceStatusEnum.SERVER_ONLINE.getStatus()) {
                if (onDeviceDataListener != null) {
                    onDeviceDataListener.onDeviceOnLine();
                }
            } else if (bean.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                if (onDeviceDataListener != null) {
                    onDeviceDataListener.onDeviceOffLine();
                }
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onCreate(final K deviceParamBean, final OnDeviceDataListener onDeviceDataListener, final OnProtocolLoadListener onProtocolLoadListener) {
        this.onDeviceDataListener = onDeviceDataListener;
        deviceApi = new DeviceControlApi(onDeviceDataListener);

        deviceApi.getProtocolData(bean,  new Action1<DeviceJsonBean>() {
            @Override
            public void call(DeviceJsonBean deviceJsonBean) {
                // The subclass is initialised before the load listener hears of success.
                onInit(deviceParamBean,deviceJsonBean,true);
                if(onProtocolLoadListener!=null){
                    onProtocolLoadListener.onLoadSucess(deviceJsonBean);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onInit(deviceParamBean,null,false);

                if(onProtocolLoadListener!=null){
                    onProtocolLoadListener.onLoadFailed(throwable);
                }

            }
        }, new Action0() {
            @Override
            public void call() {

            }
        });
    }

    @Override
    public void onDestroy() {
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        onRelease();

    }

    @Override
    public void sendAndDelayUpdateUI(final T bean, final OnSendListener listener) {
        // Removing before re-posting makes back-to-back calls restart the 5000 ms window. For
        // example, a second call 3 s after the first moves the resume to 8 s after the first call.
        onDeviceDataListener.setStopUpdate(true);
        mDelivery.removeCallbacks(updateViewFlagRunnable);
        mDelivery.postDelayed(updateViewFlagRunnable, intervalUpdateViewDelay);
        send( bean,  listener);
    }

    protected abstract boolean isDeviceAlready();

    protected abstract void onInit(K paramBean,DeviceJsonBean bean,boolean isSucess);

    protected abstract void onRelease();

    protected abstract void onSend(T bean, OnSendListener onProcessListener);


}
