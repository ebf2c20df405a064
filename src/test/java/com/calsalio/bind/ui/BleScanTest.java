/*
 * Checks the product list's BLE-scan shortcut. The scan button must open DeviceScanActivity with a
 * BLE bind mode. Two advertisements are then fed by hand into every LE callback the scan
 * registered: the expected device, and a headset whose name also splits into four dashed parts.
 * The bind is confirmed three ways: the device listed under product 5049, a /device/bind request
 * carrying that productId, and the scan screen finishing.
 */
package com.calsalio.bind.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.ui.ui.DeviceScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devicesim.BleDeviceSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The BLE scan lists the BLE device stand-in, and a tap binds it under the product its MAC is registered to. */
@RunWith(RobolectricTestRunner.class)
public class BleScanTest {
    private BindUiEnv env;

    @Before
    public void setUp() {
        env = new BindUiEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void theScannedDeviceIsListedAndBound() {
        Activity list = env.startBind(HetBindUiSdkManager.TYPE_NOMAL);
        // Waits until the list has loaded its products before the scan button is pressed.
        BindUiEnv.waitFor(() -> BindUiEnv.byText(list.getWindow().getDecorView(), "Mini shoe dryer") != null, 5);
        list.findViewById(R.id.iv_bind_ble_scan).performClick();
        DeviceScanActivity scan = BindUiEnv.next(list, DeviceScanActivity.class);
        assertEquals(BindMode.BLE, ((DeviceProductBean) scan.getIntent().getSerializableExtra("DeviceProductBean")).getBindMode());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BindUiEnv.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5);
        BleDeviceSim sim = new BleDeviceSim("AC:CF:23:A1:B2:F1", 6, 5);
        // Names the adapter's remote device after the sim, so the scan callback sees the same name
        // the sim carries.
        BluetoothDevice dev = adapter.getRemoteDevice(sim.getAddress());
        shadowOf(dev).setName(sim.getName());
        // a neighbour's headset whose name also has four "-" parts, but no numbers in them
        BleDeviceSim headset = new BleDeviceSim("AC:CF:23:A1:B2:F9", 0, 0).named("LE-Bose-QC35-II");
        BluetoothDevice other = adapter.getRemoteDevice(headset.getAddress());
        shadowOf(other).setName(headset.getName());
        // Every registered callback gets both advertisements, so the test does not depend on which
        // callback the screen registered.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            sim.advertise(cb, dev);
            headset.advertise(cb, other);
        }
        // Only the expected device's row is awaited; the headset's own row is never looked for.
        BindUiEnv.waitFor(() -> BindUiEnv.byText(scan.getWindow().getDecorView(), "accf23a1b2f1") != null, 20);

        BindUiEnv.tapRow(scan, "accf23a1b2f1");
        BindUiEnv.waitFor(() -> env.bound != null, 20);
        // The product comes from the MAC's registration, not from a product the user picked, since
        // the shortcut opens the scan without one.
        assertEquals(5049, env.bind.listed("ACCF23A1B2F1").get("productId").getAsInt());
        // The recorded requests are read while holding the lock on the requests list, so the
        // stream does not walk the list while something appends to it under that same lock.
        synchronized (env.bind.server.requests) {
            assertTrue(env.bind.server.requests.stream().anyMatch(r -> r.path.endsWith("/device/bind") && "5049".equals(r.param("productId"))));
        }
        // After a successful bind, the scan screen must already be finishing.
        assertTrue(scan.isFinishing());
    }
}
