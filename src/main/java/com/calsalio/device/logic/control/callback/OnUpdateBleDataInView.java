/*
 * Base class for UI listeners that receive Bluetooth device events. Each update method wraps the
 * matching abstract callback in a Runnable and posts it to a Handler bound to the main looper, so
 * subclasses always run on the UI thread whatever thread reported the event.
 * setUpdateViewStatus(true) suppresses only raw data and JSON updates; status, error, ready and
 * power events are still delivered.
 */
package com.calsalio.device.logic.control.callback;

import android.os.Handler;
import android.os.Looper;

import com.calsalio.device.logic.control.manager.BleStatusEnum;

public abstract class OnUpdateBleDataInView {

    /**
     * 主线程的Handler，用于数据分发
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    /**
     * When true, updateData and updateJson drop their events; the other update methods ignore this
     * flag.
     */
    private boolean bStopUpdateView = false;

    public void setUpdateViewStatus(boolean status) {
        bStopUpdateView = status;
    }

    /**
     * The flag is checked at call time, so events posted before it was set still reach
     * onUpdateData.
     */
    public void updateData(final int type, final byte data[]) {
        if (bStopUpdateView) {
            return;
        }
        // The Runnable holds the caller's array reference, so it sees the array as it is when the
        // main thread runs it.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateData(type, data);
            }
        });
    }

    public void updateJson(final int type, final String jsonData) {
        if (bStopUpdateView) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onUpdateJson(type, jsonData);
            }
        });
    }

    /**
     * Only OFFLINE, ONLINE and RECONNECT are delivered; any other status posts nothing.
     */
    public void updateDeviceStatus(BleStatusEnum status) {
        if (status == BleStatusEnum.OFFLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOffline();
                }
            });
        } else if (status == BleStatusEnum.ONLINE) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOnline();
                }
            });
        } else if (status == BleStatusEnum.RECONNECT) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceReconnect();
                }
            });
        }

    }

    /**
     * A null reason is dropped rather than delivered to onDeviceError.
     */
    public void updateDeviceError(final String reason) {
        if (reason != null) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceError(reason);
                }
            });
        }
    }

    /**
     * A null MAC is dropped, so onDeviceOk never receives null.
     */
    public void updateDeviceReady(final String mac) {
        if (mac != null) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceOk(mac);
                }
            });
        }
    }

    /**
     * Posted even while view updates are stopped.
     */
    public void updateDevicePower(final int power) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onPowerChange(power);
            }
        });
    }

    protected abstract void onUpdateJson(int type, String data);
    protected abstract void onUpdateData(int type, byte data[]);

    protected abstract void onPowerChange(int power);

    protected abstract void onDeviceError(String reason);

    protected abstract void onDeviceOk(String mac);

    protected abstract void onDeviceOffline();

    protected abstract void onDeviceOnline();

    protected abstract void onDeviceReconnect();


}
