package com.calsalio.device.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.device.sdk.callback.ISendRule;
import com.calsalio.device.sdk.callback.OnSendListener;

/**
 * Throttles packets sent through sendRule. With no sendRule set, immediate sends are dropped.
 */
public  class SenderRule {

    private ISendRule sendRule;
    //上次通知时间，单位毫秒
    private long mLastTime = 0;
    private Handler mHander;
    /**
     * One runnable is reused for every deferral, so a newer packet overwrites the one waiting.
     */
    private SenderRunnable delayRunable;

    private final int INTERVAL = 1000;


    public SenderRule() {
        this.mHander = new Handler(Looper.getMainLooper());
        this.delayRunable = new SenderRunnable();

    }

    public SenderRule(ISendRule sendRule) {
        this();
        this.sendRule = sendRule;
    }




    public <T> void notifyData(T packetData,OnSendListener onSendListener) {

        long curTime = System.currentTimeMillis();
        //当前通知时间与上次通知时间间隔过短时延迟发送
        if (curTime - mLastTime <= INTERVAL) {
            mLastTime = curTime;
            delayRunable.setPacketData(packetData,onSendListener);
            mHander.removeCallbacks(delayRunable);
            mHander.postDelayed(delayRunable, INTERVAL);

        } else {
            sendNow(packetData, onSendListener);
        }
    }

    /** Sends at once and records the time, which the next notifyData measures from. */
    private <T> void sendNow(T packetData, OnSendListener onSendListener) {
        mLastTime = System.currentTimeMillis();
        if (sendRule != null)
            sendRule.onSendData(packetData, onSendListener);
    }

    class SenderRunnable<T> implements Runnable {
        private T data;
        private OnSendListener onSendListener;


        public void setPacketData(T data,OnSendListener onSendListener) {
            this.data = data;
            this.onSendListener = onSendListener;
        }

        @Override
        public void run() {
            // The deferred packet is sent now and its time recorded; going back through notifyData
            // would find it still within the interval and defer it again. A null packet is never
            // sent.
            if (data != null) {
                sendNow(data, onSendListener);
            }
        }
    }


}
