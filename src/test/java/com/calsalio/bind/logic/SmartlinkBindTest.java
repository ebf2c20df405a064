/*
 * Runs Smartlink binds end to end against a WifiDeviceSim on the LAN ports BindEnv configures,
 * plus two timeout cases. api(bindFirst) wires the scan and bind listeners into the test's fields.
 * With bindFirst, the first scan report binds its first device, so one startScan drives the scan,
 * the bind and the server listing. The tests that shorten a timeout through ModuleManager set it
 * back to 100 at their end.
 */
package com.calsalio.bind.logic;

import android.app.Activity;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.BindApi;
import com.calsalio.bind.logic.sdk.callback.OnBindListener;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import devicesim.WifiDeviceSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Smartlink WiFi bind of a shoe cabinet (2347, module 3) with the WiFi device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartlinkBindTest {
    private BindEnv env;
    private WifiDeviceSim sim;
    /**
     * Filled by onUpdateScanList; the fields below are written by the listener callbacks and
     * polled through waitFor.
     */
    private final List<DeviceProductBean> found = new ArrayList<>();
    private DeviceBean bound;
    private String scanFailed;
    private String bindFailed;

    @Before
    public void setUp() {
        env = new BindEnv();
    }

    @After
    public void tearDown() {
        if (sim != null) sim.stop();
        env.stop();
    }

    private BindApi api(final boolean bindFirst) {
        final BindApi api = HeTBindApi.getInstance().getBindApi();
        api.setOnScanListener(new OnScanListener() {
            @Override
            public void onScanProgress(int progress) {
            }

            @Override
            public void onScanFailed(String msg) {
                scanFailed = msg;
            }

            @Override
            public void onUpdateScanList(DeviceProductBean... devices) {
                // The bind is started before the devices are added, so found is empty only on the
                // first report and later reports never start a second bind.
                if (bindFirst && found.isEmpty()) {
                    try {
                        api.bind(devices[0]);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
                for (DeviceProductBean d : devices) found.add(d);
            }
        });
        api.setOnBindListener(new OnBindListener() {
            @Override
            public void onBindProgress(int progress) {
            }

            @Override
            public void onBindSucess(DeviceBean device) {
                bound = device;
            }

            @Override
            public void onBindFailed(String msg) {
                bindFailed = msg;
            }

            @Override
            public void onBindState(int step, String msg) {
            }
        });
        return api;
    }

    /**
     * Product 2347, type 6, subtype 1, module 3, bind type 1. The sims below use the same type and
     * subtype.
     */
    private static DeviceProductBean cabinet() {
        DeviceProductBean p = new DeviceProductBean();
        p.setProductId(2347);
        p.setDeviceTypeId(6);
        p.setDeviceSubtypeId(1);
        p.setModuleId(3);
        p.setBindType(1);
        return p;
    }

    @Test
    public void smartlinkBindsTheDeviceAndListsIt() throws Exception {
        // The sim expects HomeWiFi with secret88, the pair startScan passes below, so it can join
        // and be found.
        sim = WifiDeviceSim.fromSettings("ACCF23A1B2C3", 6, 1).expectRouter(BindEnv.SSID, "secret88");
        sim.start();
        Activity activity = AppEnv.build(Activity.class).setup().get();

        api(true).startScan(activity, cabinet(), new SSidInfoBean(BindEnv.SSID, "secret88"));
        BindEnv.waitFor(() -> bound != null || bindFailed != null || scanFailed != null, 30);

        assertNull(bindFailed);
        assertEquals("ACCF23A1B2C3", found.get(0).getDeviceMacAddr());
        assertEquals(11, found.get(0).getProtocolVersion());
        // The key the device registered must be the userKey the bind returns.
        assertEquals(sim.getRegisteredKey(), bound.getUserKey());
        JsonObject listed = env.listed("ACCF23A1B2C3");
        assertNotNull(listed);
        assertEquals(bound.getDeviceId(), listed.get("deviceId").getAsString());
        assertEquals(2347, listed.get("productId").getAsInt());
    }

    @Test
    public void aDeviceThatNeverAnswersEndsInScanFailed() throws Exception {
        // a wrong router password: the device stays off the LAN
        sim = WifiDeviceSim.fromSettings("ACCF23A1B2C4", 6, 1).expectRouter(BindEnv.SSID, "secret88");
        sim.start();
        // Setting 3 reads back as 10, so values under 10 are raised to 10, and this scan ends
        // within the 20-second wait.
        ModuleManager.getInstance().setScanTimeOut(3);
        assertEquals(10, ModuleManager.getInstance().getScanTimeOut());

        // Only the password differs from what the sim expects, so it cannot join and the scan
        // finds nothing.
        api(false).startScan(AppEnv.build(Activity.class).setup().get(), cabinet(), new SSidInfoBean(BindEnv.SSID, "wrong-pw"));
        BindEnv.waitFor(() -> scanFailed != null, 20);

        assertEquals("scan time out", scanFailed);
        assertTrue(found.isEmpty());
        assertTrue(sim.getLastError(), sim.getLastError().startsWith("cannot join HomeWiFi"));
        assertNull(env.listed("ACCF23A1B2C4"));
        ModuleManager.getInstance().setScanTimeOut(100);
    }

    @Test
    public void aBindTheDeviceNeverCompletesTimesOut() {
        // No sim runs in this test, so the bind cannot complete, and the 10 set here must end it
        // before the 20-second wait runs out.
        ModuleManager.getInstance().setBindTimeOut(10);
        BindListeners listener = new BindListeners();
        BindApi api = HeTBindApi.getInstance().getBindApi();
        api.setOnBindListener(listener);
        DeviceProductBean p = cabinet();
        p.setDeviceMacAddr("ACCF23A1B2C8");
        // a WiFi product bound with no device on the LAN: the cloud waits for it in vain
        api.qrbind(p);
        BindEnv.waitFor(listener::done, 20);

        assertEquals("bind time out", listener.failed);
        android.content.res.Resources res = org.robolectric.RuntimeEnvironment.getApplication().getResources();
        // The reason joins the step 4 failure text and the device-to-server error text, both read
        // from the app's resources.
        assertEquals(res.getString(R.string.bind_step_4_failed) + res.getString(R.string.bind_error_device_commnic_server_failed),
                ModuleManager.getInstance().getBindFailedReason());
        assertNull(env.listed("ACCF23A1B2C8"));
        ModuleManager.getInstance().setBindTimeOut(100);
    }
}
