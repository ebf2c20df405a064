package com.calsalio.bluetoothoperate;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.bluetoothbase.ViseBluetooth;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for a BLE device on the open-platform protocol, behind Robolectric's GATT shadow:
 * service ff12 with ff01 (write), ff02 (notify), ff03 (indicate). Frames are
 * 3A | len(2) = body + 4 | 01 | cmd(2) | body | CRC-8 (poly 07) over bytes 1..n-2. When the phone
 * subscribes to ff02 or ff03 the device sends AUTH_DEV (A010) with byte 0 (no ciphering); it
 * sends each frame in 20-byte pieces on every subscribed characteristic. Frames written to ff01
 * are reassembled and handed to the handler registered for their command (on()).
 */
public class BleGattDeviceSim {
    static final UUID CCCD = uuid("2902");
    final String mac;
    final BluetoothGattService service = new BluetoothGattService(uuid("ff12"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    final BluetoothGattCharacteristic write = characteristic("ff01",
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
    final BluetoothGattCharacteristic notify = characteristic("ff02", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    final BluetoothGattCharacteristic indicate = characteristic("ff03", BluetoothGattCharacteristic.PROPERTY_INDICATE);
    /** Commands the phone wrote, in order. */
    public final List<Integer> received = new CopyOnWriteArrayList<>();
    private final Map<Integer, Consumer<byte[]>> handlers = new ConcurrentHashMap<>();
    private final List<BluetoothGattCharacteristic> subscribed = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;

    public BleGattDeviceSim(String mac) {
        this.mac = mac;
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        service.addCharacteristic(indicate);
    }

    static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattCharacteristic characteristic(String id, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** What the phone's user must allow for a connection: permissions, Bluetooth and location on. */
    public static void preparePhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    /** Answers the GATT connection the phone has opened to this device; false while there is none. */
    public boolean attach() {
        BluetoothGatt g = ViseBluetooth.getInstance().getBluetoothGatt();
        if (g == null || g == gatt || !mac.equalsIgnoreCase(g.getDevice().getAddress())) {
            return false;
        }
        gatt = g;
        subscribed.clear();
        ShadowBluetoothGatt sg = shadowOf(g);
        phone = sg.getGattCallback();
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notify);
        sg.allowCharacteristicNotification(indicate);
        sg.setGattCallback(new Tap());
        sg.notifyConnection(mac);
        return true;
    }

    public void on(int cmd, Consumer<byte[]> handler) {
        handlers.put(cmd, handler);
    }

    /** Sends a frame to the phone (after the events already queued on the main thread). */
    public void send(int cmd, byte[] body) {
        byte[] frame = frame(cmd, body);
        for (int i = 0; i < frame.length; i += 20) {
            byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
            for (BluetoothGattCharacteristic c : subscribed) {
                main.post(() -> {
                    c.setValue(piece);
                    phone.onCharacteristicChanged(gatt, c);
                });
            }
        }
    }

    static byte[] frame(int cmd, byte[] body) {
        byte[] f = new byte[body.length + 7];
        f[0] = 0x3A;
        f[1] = (byte) ((body.length + 4) >> 8);
        f[2] = (byte) (body.length + 4);
        f[3] = 0x01;
        f[4] = (byte) (cmd >> 8);
        f[5] = (byte) cmd;
        System.arraycopy(body, 0, f, 6, body.length);
        f[f.length - 1] = crc8(f, 1, f.length - 1);
        return f;
    }

    static byte crc8(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }

    /** Runs the main looper, its clock keeping pace with real time, until done holds (at most 15 s). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.nanoTime() + 15_000_000_000L;
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private void written(byte[] piece) {
        in.write(piece, 0, piece.length);
        byte[] buf = in.toByteArray();
        if (buf.length < 3 || buf[0] != 0x3A) {
            in.reset();
            return;
        }
        int need = (((buf[1] & 0xFF) << 8) | (buf[2] & 0xFF)) + 3;
        if (buf.length < need) {
            return;
        }
        in.reset();
        if (crc8(buf, 1, need - 1) != buf[need - 1]) {
            return;
        }
        int cmd = ((buf[4] & 0xFF) << 8) | (buf[5] & 0xFF);
        byte[] body = Arrays.copyOfRange(buf, 6, need - 1);
        received.add(cmd);
        Consumer<byte[]> h = handlers.get(cmd);
        if (h != null) {
            main.post(() -> h.accept(body));
        }
    }

    /** Passes the GATT events on to the phone and plays the device's side. */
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
            BluetoothGattCharacteristic c = d.getCharacteristic();
            if (CCCD.equals(d.getUuid()) && !subscribed.contains(c)) {
                subscribed.add(c);
                send(0xA010, new byte[]{0});
            }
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
