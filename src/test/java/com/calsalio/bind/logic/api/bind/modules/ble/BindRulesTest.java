/*
 * Checks, with no server, the byte body that carries router credentials to a device and how BLE
 * adverts are parsed and matched to a product. product() builds products with only the module,
 * type, subtype and broadcast name that these rules read. advert() has a BleDeviceSim advertise
 * once through a Robolectric BluetoothDevice named after it, and parses that record into a
 * BelDetailBean.
 */
package com.calsalio.bind.logic.api.bind.modules.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import com.calsalio.basic.AppDelegate;

import com.calsalio.basic.constact.AppConstant;
import com.calsalio.bind.logic.api.bind.modules.ble.model.BelDetailBean;
import com.calsalio.bind.logic.api.bind.modules.ble_wifi.BleWiFiModulesImpl;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import devicesim.BleDeviceSim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules binds rest on: the router body sent to a device (AP, BLE+WiFi) and the BLE advert filters. */
@RunWith(RobolectricTestRunner.class)
public class BindRulesTest {

    private static DeviceProductBean product(int module, int type, int subType, String radioCastName) {
        DeviceProductBean p = new DeviceProductBean();
        p.setModuleId(module);
        p.setDeviceTypeId(type);
        p.setDeviceSubtypeId(subType);
        p.setRadioCastName(radioCastName);
        return p;
    }

    @Test
    public void theRouterBodyCarriesCodeSecurityAndLengthsInBytes() {
        // Layout from the asserts: bytes 0 to 7 hold the code, byte 8 the security (4 here, 0 for
        // "[ESS]"), byte 9 the SSID length 8, and byte 10 the password length 9, since "ä" takes
        // two bytes. The SSID fills bytes 11 to 18 and the password starts at 19.
        byte[] body = Utils.package0100Data("abcd1234", "HomeWiFi", "pässwort", "[WPA2-PSK-CCMP][ESS]");
        assertEquals("abcd1234", new String(body, 0, 8, StandardCharsets.US_ASCII));
        assertEquals(4, body[8]);
        assertEquals(8, body[9]);
        assertEquals(9, body[10]);
        assertEquals("pässwort", new String(body, 19, 9));
        assertEquals(0, Utils.package0100Data("abcd1234", "Open", "", "[ESS]")[8]);

        // the humidifier gateway model (70, type 80/5) also carries the app's id and secret
        byte[] app = Utils.package0100Data("abcd1234", "HomeWiFi", "pässwort", "[WPA2-PSK]", product(70, 80, 5, null));
        String id = AppConstant.APPID;
        assertEquals(body.length + 2 + id.length() + AppConstant.APP_SECRET.length(), app.length);
        assertArrayEquals(body, Arrays.copyOf(app, body.length));
        assertEquals(id, new String(app, body.length + 2, id.length(), StandardCharsets.US_ASCII));
    }

    private static BelDetailBean advert(BleDeviceSim radio) {
        BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(radio.getAddress());
        shadowOf(dev).setName(radio.getName());
        BelDetailBean[] seen = new BelDetailBean[1];
        radio.advertise((d, rssi, record) -> seen[0] = new BelDetailBean().parse(d, rssi, record), dev);
        return seen[0];
    }

    @Test
    public void advertsAreReadAndFilteredByTypeOrNamePattern() {
        // Vendor 2, type 6 and subtype 5 are read back as strings, and the MAC loses its colons.
        BelDetailBean ad = advert(new BleDeviceSim("AC:CF:23:A1:B2:F5", 6, 5).maker(2));
        assertEquals("2", ad.getVendorNumber());
        assertEquals("6", ad.getDevTypeId());
        assertEquals("5", ad.getDevSubTypeId());
        assertEquals("ACCF23A1B2F5", ad.getMac());

        BleModulesImpl ble = new BleModulesImpl();
        // With an empty broadcast name, the filter compares type and subtype: 6/5 matches the
        // advert, 6/6 does not.
        ble.device = product(33, 6, 5, "");
        assertTrue(ble.onFilter(ad));
        ble.device = product(33, 6, 6, "");
        assertFalse(ble.onFilter(ad));
        // rule "version/type/nomac/pattern": version 1 matches the name's prefix
        ble.mRule = ble.parseBroadcastName(product(33, 6, 6, "1/1/1/het-zv-6"));
        assertTrue(ble.onFilter(ad));
        ble.mRule = ble.parseBroadcastName(product(33, 6, 5, "1/1/1/het-zz"));
        assertFalse(ble.onFilter(ad));
    }

    @Test
    public void bleWiFiAdvertsNeedTheOpenVendorIdAndTheTypeInTheName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDelegate.init(app);
        // initBle must return true, so BLE support and an enabled adapter are set on the shadows
        // first, after AppDelegate.init.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleWiFiModulesImpl bleWiFi = new BleWiFiModulesImpl();
        assertTrue(bleWiFi.initBle(product(64, 6, 6, ""), null, app, null));

        // Only the first advert passes: vendor 0xFFFF and a name ending 0606. Vendor 2, or a name
        // ending 0605, is refused.
        assertTrue(bleWiFi.onFilter(advert(new BleDeviceSim("AC:CF:23:A1:B2:F6", 6, 6).named("ZV-SC_000606").maker(0xFFFF))));
        assertFalse(bleWiFi.onFilter(advert(new BleDeviceSim("AC:CF:23:A1:B2:F6", 6, 6).named("ZV-SC_000606").maker(2))));
        assertFalse(bleWiFi.onFilter(advert(new BleDeviceSim("AC:CF:23:A1:B2:F6", 6, 6).named("ZV-SC_000605").maker(0xFFFF))));
    }
}
