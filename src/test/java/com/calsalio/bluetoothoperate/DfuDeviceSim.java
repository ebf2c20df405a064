package com.calsalio.bluetoothoperate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for a Nordic device with Secure DFU, behind Robolectric's Bluetooth shadows. Its
 * application shows service fe59 with the buttonless characteristic 8ec90003 (write, indicate):
 * 0x01 written there is answered 20 01 01, then it drops the link and restarts as the bootloader
 * "DfuTarg" at dfuMac, which answers LE scans. The bootloader shows fe59 with the control point
 * 8ec90001 (write, notify) and the packet characteristic 8ec90002 (write without response) and
 * takes Secure DFU objects: select 06, packet receipt notifications 02, create 01, checksum 03
 * (offset, CRC-32), execute 04, each answered 60 op 01 [...]. Its init packet is the image's
 * length (4 bytes, little endian); once the data executed reaches it, the device restarts.
 */
public class DfuDeviceSim {
    static final UUID SERVICE = BleGattDeviceSim.uuid("fe59");
    public final String mac;
    public final String dfuMac;
    /** What happened, in order: "switch", "advertise", "select 1", "create 2 4096", "execute 2", "restart"... */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** The firmware the bootloader took. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothGattCharacteristic buttonless = characteristic("8ec90003",
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    private final BluetoothGattCharacteristic controlPoint = characteristic("8ec90001",
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic packet = characteristic("8ec90002",
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private int objectType;
    private int receipts;
    private int packets;
    private int imageLength = -1;

    public DfuDeviceSim(String mac, String dfuMac) {
        this.mac = mac;
        this.dfuMac = dfuMac;
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(g -> new Link(g, mac, buttonless));
        BluetoothDevice dfu = adapter.getRemoteDevice(dfuMac);
        shadowOf(dfu).setName("DfuTarg");
        shadowOf(dfu).setGattConnectionInterceptor(g -> new Link(g, dfuMac, controlPoint, packet));
    }

    private static BluetoothGattCharacteristic characteristic(String id, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(id + "-f315-4f60-9fb8-838830daea50"),
                properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(BleGattDeviceSim.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** Answers LE scans as "DfuTarg" until a scan has found it. */
    private void advertise() {
        List<BluetoothAdapter.LeScanCallback> scans;
        try {
            scans = new ArrayList<>(((ShadowBluetoothAdapter) shadowOf(adapter)).getLeScanCallbacks());
        } catch (ConcurrentModificationException e) {
            scans = new ArrayList<>();
        }
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(adapter.getRemoteDevice(dfuMac), -40, new byte[0]);
        }
        if (scans.isEmpty()) {
            main.postDelayed(this::advertise, 20);
        }
    }

    private static byte[] response(int op, int... words) {
        ByteBuffer b = ByteBuffer.allocate(3 + 4 * words.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x60).put((byte) op).put((byte) 1);
        for (int w : words) {
            b.putInt(w);
        }
        return b.array();
    }

    private int crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }

    /** One GATT connection the phone opened to the device, in the mode whose characteristics it shows. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback phone;
        final String address;

        Link(BluetoothGatt gatt, String address, BluetoothGattCharacteristic... shown) {
            this.gatt = gatt;
            this.address = address;
            shadow = shadowOf(gatt);
            phone = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (BluetoothGattCharacteristic c : shown) {
                service.addCharacteristic(c);
                shadow.allowCharacteristicNotification(c);
            }
            shadow.addDiscoverableService(service);
            shadow.setGattCallback(this);
            main.post(() -> shadow.notifyConnection(address));
        }

        void notifyPhone(BluetoothGattCharacteristic c, byte[] value) {
            main.post(() -> {
                c.setValue(value);
                phone.onCharacteristicChanged(gatt, c);
            });
        }

        // Robolectric's GATT calls back at once, inside the phone's call; a phone's stack calls back later,
        // on its own thread, as the library waits for: each event goes to the phone through the main looper.
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> phone.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> phone.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> phone.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> phone.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue();
            main.post(() -> {
                c.setValue(v);
                phone.onCharacteristicWrite(g, c, status);
            });
            if (c == buttonless && v.length == 1 && v[0] == 1) {
                log.add("switch");
                notifyPhone(c, new byte[]{0x20, 0x01, 0x01});
                main.postDelayed(() -> {
                    shadow.notifyDisconnection(address);
                    log.add("advertise");
                    advertise();
                }, 100);
            } else if (c == controlPoint) {
                control(v);
            } else if (c == packet) {
                (objectType == 1 ? command : firmware).write(v, 0, v.length);
                if (objectType == 2 && receipts > 0 && ++packets % receipts == 0) {
                    notifyPhone(controlPoint, response(3, firmware.size(), crc(firmware.toByteArray())));
                }
            }
        }

        private void control(byte[] v) {
            ByteBuffer in = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
            int op = in.get();
            byte[] current = objectType == 1 ? command.toByteArray() : firmware.toByteArray();
            switch (op) {
                case 0x06: // select: max size, offset, CRC of what the device holds
                    objectType = in.get();
                    byte[] held = objectType == 1 ? command.toByteArray() : firmware.toByteArray();
                    log.add("select " + objectType);
                    notifyPhone(controlPoint, response(op, objectType == 1 ? 256 : 4096, held.length, crc(held)));
                    break;
                case 0x02:
                    receipts = in.getShort() & 0xFFFF;
                    notifyPhone(controlPoint, response(op));
                    break;
                case 0x01: // create
                    objectType = in.get();
                    if (objectType == 1) {
                        command.reset();
                    }
                    packets = 0;
                    log.add("create " + objectType + " " + in.getInt());
                    notifyPhone(controlPoint, response(op));
                    break;
                case 0x03:
                    notifyPhone(controlPoint, response(op, current.length, crc(current)));
                    break;
                case 0x04:
                    log.add("execute " + objectType);
                    notifyPhone(controlPoint, response(op));
                    if (objectType == 1) {
                        imageLength = ByteBuffer.wrap(current).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    } else if (current.length >= imageLength) {
                        main.postDelayed(() -> {
                            log.add("restart");
                            shadow.notifyDisconnection(address);
                        }, 300);
                    }
                    break;
                default:
                    notifyPhone(controlPoint, new byte[]{0x60, (byte) op, 2}); // op code not supported
            }
        }
    }
}
