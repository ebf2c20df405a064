/*
 * Base listener that accepts device events from any thread and replays each one on the main thread
 * through a Handler, where subclasses handle data, errors and online or offline changes. Every
 * public entry point checks the stop flag and, if updates are not stopped, posts a Runnable that
 * calls the matching abstract method. The flag is read when the event arrives, so setting it drops
 * later events but not ones already posted.
 */
package com.calsalio.device.sdk.callback;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.device.sdk.bean.DevType;

public abstract class OnDeviceDataListener<T> {
    /**
     * When true, none of the entry points post anything; events arriving while it is set are lost,
     * not queued.
     */
    private boolean bStopUpdate = false;
    private Handler mDelivery;

    public OnDeviceDataListener() {
        // Bound to the main Looper, so every abstract callback runs on the main thread, whichever
        // thread called the entry point.
        mDelivery = new Handler(Looper.getMainLooper()); //在主线程中执行
    }


    public void setStopUpdate(boolean bStopUpdate) {
        this.bStopUpdate = bStopUpdate;
    }


    /**
     * devType and devData are final so the posted Runnable keeps this call's values even if more
     * events arrive before it runs.
     */
    public void onDeviceDataRecv(final DevType devType, final T devData) {
        if (bStopUpdate == false) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onUpdateData(devType, devData);
                }
            });
        }
    }


    /**
     * 上报异常
     */
    public void onDeviceException(final int devRspCode, final Throwable exception) {
        if (bStopUpdate == false) {

            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceError(devRspCode,exception);
                }
            });
        }
    }


    public void onDeviceOnLine() {
        if (bStopUpdate == false) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOnline();
                }
            });
        }
    }

    public void onDeviceUdpOnLine() {
        if (bStopUpdate == false) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceUdpOnline();
                }
            });
        }
    }

    public void onDeviceOffLine() {
        if (bStopUpdate == false) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOffline();
                }
            });
        }
    }



    /**
     * These abstract methods are package-private, so only a subclass in this same package can
     * override them.
     */
    abstract void onUpdateData(DevType devType, T devData);




    abstract void onDeviceError(int devRspCode, Throwable exception);

    abstract void onDeviceOnline();
    abstract void onDeviceUdpOnline();
    abstract void onDeviceOffline();
}
