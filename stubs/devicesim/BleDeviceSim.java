// Stand-in for a BLE device (old BLE protocol) seen in a Bluetooth scan: it advertises under a
// name "het-zv-<type>-<subtype>" that carries its device type, and takes a connection at once.
package devicesim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BleDeviceSim {
    private final String address;
    private final int type;
    private final int subType;

    /** address as "AC:CF:23:A1:B2:F1". */
    public BleDeviceSim(String address, int type, int subType) {
        this.address = address;
        this.type = type;
        this.subType = subType;
    }

    public String getAddress() {
        return address;
    }

    /** The advertised name. */
    public String getName() {
        return "het-zv-" + type + "-" + subType;
    }

    /** One advertisement, as the radio hands it to a scan: flags, then the complete local name. */
    public void advertise(BluetoothAdapter.LeScanCallback scan, BluetoothDevice self) {
        byte[] name = getName().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 2 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        scan.onLeScan(self, -50, record);
    }
}
