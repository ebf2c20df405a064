package com.calsalio.hetbleotasdk.model;

import android.bluetooth.BluetoothDevice;

/**
 * What to update: the device (by MAC, or the BluetoothDevice when no MAC is given), the firmware
 * file and the write speed.
 */
public class OtaConfig {
    private String mac;
    private String filePath;
    private BluetoothDevice otaDevice;
    private SpeedType speedType = SpeedType.NORMAL;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public BluetoothDevice getOtaDevice() {
        return otaDevice;
    }

    public void setOtaDevice(BluetoothDevice otaDevice) {
        this.otaDevice = otaDevice;
    }

    public SpeedType getSpeedType() {
        return speedType;
    }

    public void setSpeedType(SpeedType speedType) {
        this.speedType = speedType;
    }
}
