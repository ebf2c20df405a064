// Stand-in for a BLE device seen in a Bluetooth scan: it advertises under a name
// "het-zv-<type>-<subtype>" (or another given name) that carries its device type and, when it has a
// vendor id, the maker's manufacturer data.
package devicesim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BleDeviceSim {
    private final String address;
    private final int type;
    private final int subType;
    private String name;
    private int vendorId = -1;

    /** address as "AC:CF:23:A1:B2:F1". */
    public BleDeviceSim(String address, int type, int subType) {
        this.address = address;
        this.type = type;
        this.subType = subType;
    }

    public String getAddress() {
        return address;
    }

    /** Advertises under this name instead. */
    public BleDeviceSim named(String name) {
        this.name = name;
        return this;
    }

    /** Also advertises manufacturer data (0xFF): vendorId(2) brand(4) type(2) subType(1) serial(1) wechat(3) mac(6). */
    public BleDeviceSim maker(int vendorId) {
        this.vendorId = vendorId;
        return this;
    }

    /** The advertised name. */
    public String getName() {
        return name != null ? name : "het-zv-" + type + "-" + subType;
    }

    /** One advertisement, as the radio hands it to a scan: flags, the complete local name, the maker's data. */
    public void advertise(BluetoothAdapter.LeScanCallback scan, BluetoothDevice self) {
        byte[] name = getName().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        java.nio.ByteBuffer record = java.nio.ByteBuffer.allocate(3 + 2 + name.length + (vendorId < 0 ? 0 : 21));
        record.put(new byte[]{2, 0x01, 0x06}).put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        if (vendorId >= 0) {
            record.put((byte) 20).put((byte) 0xFF).putShort((short) vendorId).putInt(1).putShort((short) type)
                    .put((byte) subType).put(new byte[4]);
            for (String b : address.split(":")) record.put((byte) Integer.parseInt(b, 16));
        }
        scan.onLeScan(self, -50, record.array());
    }
}
