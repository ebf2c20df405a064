package com.calsalio.bluetoothoperate.pipe;

/**
 * The GATT service, characteristic and (optional) descriptor UUIDs of one pipe.
 */
public class UuidPacket {
    private String service;
    private String characteristic;
    private String descriptor;

    public UuidPacket setService(String service) {
        this.service = service;
        return this;
    }

    public UuidPacket setCharacteristic(String characteristic) {
        this.characteristic = characteristic;
        return this;
    }

    public UuidPacket setDescriptor(String descriptor) {
        this.descriptor = descriptor;
        return this;
    }

    public String getService() {
        return service;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public String getDescriptor() {
        return descriptor;
    }

    /**
     * True when the service or the characteristic is missing (the descriptor is optional).
     */
    public boolean checkNull() {
        return service == null || service.isEmpty() || characteristic == null || characteristic.isEmpty();
    }
}
