/*
 * Base class for UI listeners that receive device configuration, run-state and warning updates.
 * Each update method posts the matching callback to a main-looper Handler, so subclasses handle it
 * on the UI thread. setUpdateViewStatus(true) stops only config, run and warning updates; errors
 * and online or offline changes are always posted.
 */
package com.calsalio.device.logic.control.callback;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.log.Logc;

public abstract class OnUpdateInView {

    /**
     * 主线程的Handler，用于数据分发
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    /**
     * When true, updateConfig, updateRun and updateWarm return without posting.
     */
    private boolean bStopUpdateView = false;

    public void setUpdateViewStatus(boolean status) {
        bStopUpdateView = status;
    }


    public void updateConfig(final String newConfig) {
        if (bStopUpdateView) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateConfig(newConfig);
            }
        });
    }


    public void updateRun(final String state) {
        if (bStopUpdateView) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateRun(state);
            }
        });
    }


    public void updateWarm(final String warm) {
        if (bStopUpdateView) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateWarm(warm);
            }
        });
    }

    /**
     * Posts onDeviceError, not a separate callback, and ignores the stop flag.
     */
    public void onNoThisDeviceError(final String error) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onDeviceError(error);
            }
        });
    }


    /**
     * Every status is logged, but only OFFLINE and SERVER_ONLINE post a callback; other values are
     * logged and dropped.
     */
    public void updateDeviceStatus(final DeviceStatusEnum status) {
        Logc.w(" uu. updateDeviceStatus:" + status);
        if (status == DeviceStatusEnum.OFFLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    Logc.w(" 大循环离线 updateDeviceStatus:" + String.valueOf(status));
                    onDeviceOffline();
                }
            });
        } else if (status == DeviceStatusEnum.SERVER_ONLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOnline();
                }
            });
        }
    }

    /**
     * Always posted, even when the error is null; the default onError handles null.
     */
    public void updateError(final Throwable error) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onError(error);
            }
        });
    }

    /**
     * Empty default hook; nothing in this class calls it.
     */
    public void onDeviceStatus(DeviceStatusEnum status){
    }

    /**
     * Default handling only prints the stack trace, skipping null; subclasses may override it.
     */
    protected void onError(Throwable error) {
        if (error != null) {
            error.printStackTrace();
        }
    }

    protected abstract void onUpdateConfig(String newConfig);

    protected abstract void onUpdateRun(String status);

    protected abstract void onUpdateWarm(String status);

    protected abstract void onDeviceError(String error);

    protected abstract void onDeviceOffline();

    protected abstract void onDeviceOnline();


}
