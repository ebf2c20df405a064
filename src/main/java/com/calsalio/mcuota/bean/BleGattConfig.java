/*
 * Holds the UUID strings for the GATT service, write, notify and descriptor characteristics used
 * to reach the upgrade device, and a flag that picks indication or notification. The defaults can
 * be changed through setters, and each setter returns the same instance so calls can be chained.
 */
package com.calsalio.mcuota.bean;

public class BleGattConfig {
    /**
     * Each default has the Bluetooth base UUID form, with the 16-bit short ID in the first group.
     */
    private String serverCharacteristic
            = "0000ff12-0000-1000-8000-00805f9b34fb";//服务
    private String writeCharacteristic
            = "0000ff01-0000-1000-8000-00805f9b34fb";//写特征
    private String notifyCharacteristic
            = "0000ff03-0000-1000-8000-00805f9b34fb";//读特征
    /**
     * Short ID 0x2902 is the GATT Client Characteristic Configuration descriptor, the one written
     * to switch notification or indication on.
     */
    private String descriptorCharacteristic
            = "00002902-0000-1000-8000-00805f9b34fb";//设置特征
    //    true 用的indication的方式
    //    false 用的是notification的方式
    public boolean isIndication = true;

    public String getServerCharacteristic() {
        return serverCharacteristic;
    }

    public BleGattConfig setServerCharacteristic(String serverCharacteristic) {
        this.serverCharacteristic = serverCharacteristic;
        return this;
    }

    public String getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public BleGattConfig setWriteCharacteristic(String writeCharacteristic) {
        this.writeCharacteristic = writeCharacteristic;
        return this;
    }

    public String getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    public BleGattConfig setNotifyCharacteristic(String notifyCharacteristic) {
        this.notifyCharacteristic = notifyCharacteristic;
        return this;
    }

    public String getDescriptorCharacteristic() {
        return descriptorCharacteristic;
    }

    public BleGattConfig setDescriptorCharacteristic(String descriptorCharacteristic) {
        this.descriptorCharacteristic = descriptorCharacteristic;
        return this;
    }

    /**
     * The field is public as well, so code can read or change it without going through these
     * methods.
     */
    public boolean isIndication() {
        return isIndication;
    }

    public BleGattConfig setIndication(boolean indication) {
        isIndication = indication;
        return this;
    }
}
