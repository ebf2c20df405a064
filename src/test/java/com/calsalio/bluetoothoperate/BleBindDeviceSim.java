package com.calsalio.bluetoothoperate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.calsalio.bluetoothbase.ViseBluetooth;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import devicesim.BleDeviceSim;
import devicesim.WifiDeviceSim;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for a BLE device in bind, behind Robolectric's Bluetooth shadows. It advertises
 * (BleDeviceSim) to the phone's LE scans and serves the device information service 180A (MCU
 * version 2A28, BLE version 2A26). With a WiFi side (BLE+WiFi module) it also serves D001 (the phone
 * sends once its subscription to 0002 is confirmed, a 2-byte value): it takes the router written to 0001 in pieces as
 * 3A | len(2) | 01 | 0090 | bindCode(8) security ssidLen passLen ssid pass [server(4) port(2)] | CRC-8,
 * answers A090 with its MAC at bytes 6-11, and its WiFi side joins the router and reports to the
 * cloud under the bind code. refuse() makes it turn the connection down.
 */
public class BleBindDeviceSim {
    private final BleDeviceSim radio;
    private final WifiDeviceSim wifi;
    private final BluetoothGattService info = new BluetoothGattService(BleGattDeviceSim.uuid("180a"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService serial = new BluetoothGattService(UUID.fromString("0000D001-0000-1000-8000-00805F9B34FB"),
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = characteristic(serial, "00000002-0000-1000-8000-00805F9B34FB", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic write = characteristic(serial, "00000001-0000-1000-8000-00805F9B34FB", BluetoothGattCharacteristic.PROPERTY_WRITE);
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private boolean refuse;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;

    /** wifi: the device's WiFi side (BLE+WiFi), or null. */
    public BleBindDeviceSim(BleDeviceSim radio, WifiDeviceSim wifi) {
        this.radio = radio;
        this.wifi = wifi;
        characteristic(info, "00002a28-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_READ).setValue("V1.0.5");
        characteristic(info, "00002a26-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_READ).setValue("V2.0.1");
        notify.addDescriptor(new BluetoothGattDescriptor(BleGattDeviceSim.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService s, String id, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(id), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        s.addCharacteristic(c);
        return c;
    }

    public BleBindDeviceSim refuse() {
        refuse = true;
        return this;
    }

    /** Advertises to every LE scan the phone runs. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice self = adapter.getRemoteDevice(radio.getAddress());
        shadowOf(self).setName(radio.getName());
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            radio.advertise(scan, self);
        }
    }

    /** Answers the GATT connection the phone has opened to it; false while there is none. */
    public boolean attach() {
        BluetoothGatt g = ViseBluetooth.getInstance().getBluetoothGatt();
        if (g == null || g == gatt || !radio.getAddress().equalsIgnoreCase(g.getDevice().getAddress())) {
            return false;
        }
        gatt = g;
        ShadowBluetoothGatt sg = shadowOf(g);
        if (refuse) {
            // GATT_ERROR (133), as a phone sees a device turn it down
            sg.getGattCallback().onConnectionStateChange(g, 133, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
            return true;
        }
        phone = sg.getGattCallback();
        sg.addDiscoverableService(info);
        if (wifi != null) {
            sg.addDiscoverableService(serial);
            sg.allowCharacteristicNotification(notify);
            sg.setGattCallback(new Tap());
        }
        sg.notifyConnection(radio.getAddress());
        return true;
    }

    private void notifyPhone(byte[] value) {
        notify.setValue(value);
        phone.onCharacteristicChanged(gatt, notify);
    }

    private void written(byte[] piece) {
        in.write(piece, 0, piece.length);
        byte[] f = in.toByteArray();
        int need = f.length < 3 ? Integer.MAX_VALUE : (((f[1] & 0xFF) << 8) | (f[2] & 0xFF)) + 3;
        if (f.length < need) {
            return;
        }
        in.reset();
        if (f[0] != 0x3A || f[5] != (byte) 0x90 || BleGattDeviceSim.crc8(f, 1, need - 1) != f[need - 1]) {
            return;
        }
        int ssidLen = f[15] & 0xFF;
        int passLen = f[16] & 0xFF;
        String code = new String(f, 6, 8, StandardCharsets.US_ASCII);
        String ssid = new String(f, 17, ssidLen, StandardCharsets.UTF_8);
        String pass = new String(f, 17 + ssidLen, passLen, StandardCharsets.UTF_8);
        byte[] reply = new byte[6];
        String[] mac = radio.getAddress().split(":");
        for (int i = 0; i < 6; i++) reply[i] = (byte) Integer.parseInt(mac[i], 16);
        notifyPhone(BleGattDeviceSim.frame(0xA090, reply));
        wifi.takeRouter(ssid, pass, code);
    }

    /** Passes the GATT events on to the phone and plays the device's side of D001. */
    private class Tap extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            phone.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicWrite(g, c, status);
            if (c == write) {
                written(c.getValue());
            }
        }
    }
}
