/*
 * Drives BLE binds end to end through the screens. Each test opens a product's scan screen through
 * BindUiEnv, which saves the router password "secret88" on the way. A BleBindDeviceSim starts
 * advertising only once the scan has registered an LE callback; then the test taps the device's
 * row and polls the sim until it attaches. A success is checked against the bind records that
 * env.bind keeps. A refused connection is checked against the failed screen and the reason
 * ModuleManager holds. Each test gets a fresh BindUiEnv, which is stopped afterwards together with
 * any WiFi sim the test started.
 */
package com.calsalio.bind.ui;

import android.bluetooth.BluetoothAdapter;

import com.calsalio.bind.logic.BindEnv;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.ui.ui.DeviceBindFailedActivity;
import com.calsalio.bind.ui.ui.DeviceScanActivity;
import com.calsalio.bluetoothoperate.BleBindDeviceSim;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devicesim.BleDeviceSim;
import devicesim.WifiDeviceSim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** BLE binds from the product list: new BLE (GATT versions) and BLE+WiFi, with BLE device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BleBindTest {
    private BindUiEnv env;
    /**
     * Set only by the BLE+WiFi test; the other tests leave it null, which tearDown checks for.
     */
    private WifiDeviceSim wifi;

    @Before
    public void setUp() {
        env = new BindUiEnv();
    }

    @After
    public void tearDown() {
        if (wifi != null) wifi.stop();
        // Stopped after the WiFi sim, whether the test passed or not.
        env.stop();
    }

    /** product's scan screen with sim advertising, its row tapped and its connection answered. */
    private DeviceScanActivity bindOver(BleBindDeviceSim sim, String product, String row) {
        DeviceScanActivity scan = env.scanFor(product);
        // The sim starts advertising only after the scan screen has registered at least one
        // LeScanCallback with the shadow adapter.
        BindUiEnv.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(), 5);
        sim.advertise();
        // The row text is the MAC without colons, lower case for the dryer tests and upper case
        // for the cabinet; the wait allows up to 20 seconds for the scan list to show it.
        BindUiEnv.waitFor(() -> BindUiEnv.byText(scan.getWindow().getDecorView(), row) != null, 20);
        BindUiEnv.tapRow(scan, row);
        // attach serves as the wait condition, so it is retried until it reports true or ten
        // seconds pass.
        BindUiEnv.waitFor(sim::attach, 10);
        return scan;
    }

    @Test
    public void aNewBleDryerBindsAndReportsItsVersions() {
        bindOver(new BleBindDeviceSim(new BleDeviceSim("AC:CF:23:A1:B2:F5", 6, 5).maker(2), null), "Shoe dryer (BLE)", "accf23a1b2f5");
        BindUiEnv.waitFor(() -> env.bound != null, 20);

        // The bind records are keyed by device id, so the bound device's id picks the record that
        // holds the reported product id and firmware versions.
        JsonObject bind = env.bind.binds.binds.get(env.bound.getDeviceId());
        assertEquals(5049, bind.get("productId").getAsInt());
        assertEquals("V1.0.5", bind.get("versionType2").getAsString());
        assertEquals("V2.0.1", bind.get("versionType3").getAsString());
    }

    @Test
    public void aBleWiFiCabinetTakesTheRouterOverBleAndReportsUnderTheBindCode() {
        // Expects the router name and the password "secret88" that scanFor saved, so the router it
        // receives over BLE must carry both.
        wifi = WifiDeviceSim.fromSettings("ACCF23A1B2F6", 6, 6).expectRouter(BindEnv.SSID, "secret88");
        BleDeviceSim radio = new BleDeviceSim("AC:CF:23:A1:B2:F6", 6, 6).named("ZV-SC_000606").maker(0xFFFF);
        bindOver(new BleBindDeviceSim(radio, wifi), "Shoe cabinet (BLE+WiFi)", "ACCF23A1B2F6");
        BindUiEnv.waitFor(() -> env.bound != null, 30);

        assertEquals(4912, env.bind.listed("ACCF23A1B2F6").get("productId").getAsInt());
        // The bindCode stored with the bind must equal the key the WiFi sim registered under.
        assertEquals(wifi.getRegisteredKey(), env.bind.binds.binds.get(env.bound.getDeviceId()).get("bindCode").getAsString());
    }

    @Test
    public void aBleDeviceThatRefusesTheConnectionEndsInTheFailedScreen() {
        BleDeviceSim radio = new BleDeviceSim("AC:CF:23:A1:B2:F7", 6, 5).maker(2);
        DeviceScanActivity scan = bindOver(new BleBindDeviceSim(radio, null).refuse(), "Shoe dryer (BLE)", "accf23a1b2f7");
        // The check only peeks at the next started activity, so next can still take it and check
        // that it is the failed screen.
        BindUiEnv.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null, 10);

        BindUiEnv.next(scan, DeviceBindFailedActivity.class);
        // The failure reason must be exactly the logic module's BLE connect-error string, read
        // through the app's resources.
        assertEquals(env.app.getString(com.calsalio.bind.logic.R.string.ble_failed_connect_error), ModuleManager.getInstance().getBindFailedReason());
    }
}
