/*
 * Holds the settings one Bluetooth device connection is built from: the device MAC, its device
 * record and type codes, a data converter, timeout, reconnect and operation limits, and the
 * connect callbacks. checkValidity requires only the MAC and the device record to be non-null.
 * clone makes a shallow copy through Object.clone, so the device record, converter and callbacks
 * are shared between the original and the copy.
 */
package com.calsalio.device.logic.control.bean;

import android.support.annotation.NonNull;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.device.logic.control.callback.IDataConverter;
import com.calsalio.log.Logc;

public class BleConfig implements Cloneable {

    /*设备的mac*/
    @NonNull
    private String mac;

    /*设备信息*/
    private DeviceBean deviceBean;
    private short deviceType;
    private byte deviceSubType;
    /**
     * Stays 0 unless set; it is copied into every outgoing and incoming protocol packet.
     */
    private int dataVersion = 0;


    /*转换工具类*/
    private IDataConverter dataConverter;


    /*蓝牙设备类*/
    private BaseBluetoothDevice baseBluetoothDevice;



    /*超时*/
    private int connectTimeOut = 0;

    /**
     * Default 0; used as the maximum reconnect count when the device is registered.
     */
    private int maxReconnect = 0;

    /**
     * Only values above 0 are applied as a per-command time limit when sending; 0 or less leaves
     * commands without a limit.
     */
    private int operationTime = 0;

    private IConnectCallback connectCallback;
    private IConnectStatusCallback connectStatusCallback;

    public int getMaxReconnect() {
        return maxReconnect;
    }

    public void setMaxReconnect(int maxReconnect) {
        this.maxReconnect = maxReconnect;
    }

    public void setConnectStatusCallback(IConnectStatusCallback connectStatusCallback) {
        this.connectStatusCallback = connectStatusCallback;
    }

    public IConnectStatusCallback getConnectStatusCallback() {
        return connectStatusCallback;
    }

    /**
     * Returns false when either the MAC or the device record is missing; no other field is
     * checked.
     */
    public boolean checkValidity(){
        if (mac==null || deviceBean==null){
            return false;
        }
        return true;
    }

    @NonNull
    public String getMac() {
        return mac;
    }

    public void setMac(@NonNull String mac) {
        this.mac = mac;
    }

    public IConnectCallback getConnectCallback() {
        return connectCallback;
    }

    public void setConnectCallback(IConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public BaseBluetoothDevice getBaseBluetoothDevice() {
        return baseBluetoothDevice;
    }

    public void setBaseBluetoothDevice(BaseBluetoothDevice baseBluetoothDevice) {
        this.baseBluetoothDevice = baseBluetoothDevice;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    /**
     * Zero and negative values are ignored, so the previous value (initially 0) is kept;
     * setConnectTimeOut(-5) leaves it unchanged.
     */
    public void setConnectTimeOut(int connectTimeOut) {
        if (connectTimeOut>0){
            this.connectTimeOut = connectTimeOut;
        }
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public IDataConverter getDataConverter() {
        return dataConverter;
    }

    public void setDataConverter(IDataConverter dataConverter) {
        this.dataConverter = dataConverter;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public byte getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(byte deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public int getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(int operationTime) {
        this.operationTime = operationTime;
    }

    /**
     * The class implements Cloneable, so super.clone does not throw here; the null return only
     * happens if it does.
     */
    @Override
    public BleConfig clone() {
        BleConfig config = null;
        try {
            config = (BleConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            Logc.e("BleConfig  clone fail");
            e.printStackTrace();
        }
        return config;
    }
}
