/*
 * Holds the GATT identifiers, as UUID strings, and the indication flag used for BLE communication,
 * with defaults already filled in. Each setter returns the same object so that settings can be
 * chained, e.g. new BleGattConfig().setIndication(false).setWriteCharacteristic(...).
 */
package com.calsalio.nordicupgrade.bean;

public class BleGattConfig {
    private String serverCharacteristic = "0000fe59-0000-1000-8000-00805f9b34fb";
    /**
     * Write and notify default to the same characteristic, so by default commands and responses go
     * through one characteristic.
     */
    private String writeCharacteristic = "8ec90003-f315-4f60-9fb8-838830daea50";
    private String notifyCharacteristic = "8ec90003-f315-4f60-9fb8-838830daea50";
    private String descriptorCharacteristic = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Public and also reachable through isIndication and setIndication, so it can be changed
     * either way; true by default.
     */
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

    public boolean isIndication() {
        return isIndication;
    }

    public BleGattConfig setIndication(boolean indication) {
        isIndication = indication;
        return this;
    }
}
