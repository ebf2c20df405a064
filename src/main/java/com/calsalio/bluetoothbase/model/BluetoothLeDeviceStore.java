/*
 * Keeps scan results keyed by address. A later sighting replaces the stored one but keeps its
 * first position, because LinkedHashMap does not reorder on put for an existing key.
 */
package com.calsalio.bluetoothbase.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices of a scan, one per address (the latest sighting wins).
 */
public class BluetoothLeDeviceStore {
    private final Map<String, BluetoothLeDevice> devices = new LinkedHashMap<>();

    public synchronized void addDevice(BluetoothLeDevice device) {
        if (device != null && device.getAddress() != null) {
            devices.put(device.getAddress(), device);
        }
    }

    /**
     * Returns a copy, so callers can iterate it while the scan keeps adding.
     */
    public synchronized List<BluetoothLeDevice> getDeviceList() {
        return new ArrayList<>(devices.values());
    }
}
