/*
 * Holds one device's connection settings for the manager: the device, its connect and status
 * callbacks, a connection state, a reconnect limit and a connect timeout. The callback and device
 * setters return this, so they can be chained; the other setters return nothing.
 */
package com.calsalio.bluetoothoperate.manager.model;

import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;

public class BluetoothDeviceState {
    private IConnectCallback connectCallback;
    private IConnectStatusCallback connectStatusCallback;
    /**
     * Starts as DISCONNECT; disConnectAll notifies only for states not already at DISCONNECT.
     */
    private State state = State.DISCONNECT;
    /**
     * Passed on to the device by monitor.
     */
    private int maxReconnectTimes =0;
    /**
     * The manager treats 0 as its default timeout of 20000 ms.
     */
    private int connectTimeOut =0;

    private BaseBluetoothDevice baseBluetoothDevice;

    public BluetoothDeviceState(BaseBluetoothDevice baseBluetoothDevice) {
        this.baseBluetoothDevice = baseBluetoothDevice;
    }

    public IConnectCallback getConnectCallback() {
        return connectCallback;
    }

    public BluetoothDeviceState setConnectCallback(IConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
        return this;
    }

    public IConnectStatusCallback getConnectStatusCallback() {
        return connectStatusCallback;
    }

    public BluetoothDeviceState setConnectStatusCallback(IConnectStatusCallback connectStatusCallback) {
        this.connectStatusCallback = connectStatusCallback;
        return this;
    }

    public BaseBluetoothDevice getBaseBluetoothDevice() {
        return baseBluetoothDevice;
    }

    public BluetoothDeviceState setBaseBluetoothDevice(BaseBluetoothDevice baseBluetoothDevice) {
        this.baseBluetoothDevice = baseBluetoothDevice;
        return this;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public int getMaxReconnectTimes() {
        return maxReconnectTimes;
    }

    public void setMaxReconnectTimes(int maxReconnectTimes) {
        this.maxReconnectTimes = maxReconnectTimes;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    /**
     * The status callback is optional; only the device and connect callback are required, and
     * monitor calls this before it uses either.
     */
    public void checkValid() {
        if(baseBluetoothDevice==null||connectCallback==null){
            throw new NullPointerException("base bluetooth device or callback can`t be null");
        }
    }
}
