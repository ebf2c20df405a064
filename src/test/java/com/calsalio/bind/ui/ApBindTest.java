/*
 * Drives AP binds through the UI with BindUiEnv. scanFor opens the scan screen for a product name.
 * A WifiDeviceSim serves behind a hot spot that inTheAir lists next to the home router, and
 * bindRow taps the row showing the device's MAC and waits until BindUiEnv holds a bound device.
 * The server's row for that MAC then gives the product id. The last test has no device and follows
 * the failure screen, and tearDown sets the bind timeout back to 100.
 */
package com.calsalio.bind.ui;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.calsalio.bind.logic.BindEnv;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.ui.ui.DeviceBindFailedActivity;
import com.calsalio.bind.ui.ui.DeviceScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devicesim.WifiDeviceSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** AP binds from the product list: the device stand-in behind its hot spot. */
@RunWith(RobolectricTestRunner.class)
public class ApBindTest {
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]";
    private BindUiEnv env;
    private WifiDeviceSim sim;

    @Before
    public void setUp() {
        env = new BindUiEnv();
    }

    @After
    public void tearDown() {
        if (sim != null) sim.stop();
        ModuleManager.getInstance().setBindTimeOut(100);
        env.stop();
    }

    private WifiDeviceSim device(String mac, int type, int subType) throws Exception {
        sim = WifiDeviceSim.fromSettings(mac, type, subType).expectRouter(BindEnv.SSID, "secret88");
        return sim;
    }

    /**
     * Rows show the MAC in lower case while the server lists it in upper case. The wait is 20
     * seconds for the row, then 40 for the bind.
     */
    private void bindRow(DeviceScanActivity scan, String mac, int productId) {
        BindUiEnv.waitFor(() -> BindUiEnv.byText(scan.getWindow().getDecorView(), mac) != null, 20);
        BindUiEnv.tapRow(scan, mac);
        BindUiEnv.waitFor(() -> env.bound != null, 40);
        assertEquals(productId, env.bind.listed(mac.toUpperCase()).get("productId").getAsInt());
    }

    @Test
    public void theHumidifierBindsOverItsHotSpotWithTheCloudsPassword() throws Exception {
        device("ACCF23000701", 7, 1).ownAp().start();
        // a hot spot of another subtype is not listed
        BindEnv.inTheAir(WPA, "ZV-HUMI_000701", "ac:cf:23:00:07:01", "ZV-HUMI_000702", "ac:cf:23:00:07:02");
        DeviceScanActivity scan = env.scanFor("Smart humidifier");
        bindRow(scan, "accf23000701", 2430);

        assertNull(BindUiEnv.byText(scan.getWindow().getDecorView(), "accf23000702"));
        WifiManager wm = (WifiManager) env.app.getSystemService(Context.WIFI_SERVICE);
        // Android keeps SSIDs and keys in double quotes. After binding, the phone is back on
        // HomeWiFi.
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            if (c.SSID.equals("\"ZV-HUMI_000701\"")) assertEquals("\"12345678\"", c.preSharedKey);
        }
        assertEquals("\"" + BindEnv.SSID + "\"", wm.getConnectionInfo().getSSID());
    }

    @Test
    public void theWebSetupHumidifierTakesTheRouterThroughItsHotSpotsForm() throws Exception {
        device("ACCF23000702", 7, 2).webForm().start();
        // An open "[ESS]" hot spot, behind which the sim serves its web form.
        BindEnv.inTheAir("[ESS]", "ZV-AIR_0702", "ac:cf:23:00:07:02");
        bindRow(env.scanFor("Humidifier (web setup)"), "accf23000702", 2431);
    }

    @Test
    public void theHybridHumidifierInApModeBindsOverItsHotSpot() throws Exception {
        device("ACCF23000703", 7, 3).ownAp().start();
        BindEnv.inTheAir(WPA, "ZV-HYB0703_000703", "ac:cf:23:00:07:03");
        bindRow(env.scanFor("Humidifier (hybrid)"), "accf23000703", 2432);
    }

    @Test
    public void aHotSpotWhoseDeviceNeverAnswersEndsInTheFailedScreen() {
        // No sim runs behind this hot spot; the 10 bind timeout must end the bind within the
        // 30-second wait, after which the scan screen starts the failed screen.
        BindEnv.inTheAir(WPA, "ZV-HUMI_000701", "ac:cf:23:00:07:09");
        ModuleManager.getInstance().setBindTimeOut(10);
        DeviceScanActivity scan = env.scanFor("Smart humidifier");
        BindUiEnv.waitFor(() -> BindUiEnv.byText(scan.getWindow().getDecorView(), "accf23000709") != null, 20);
        BindUiEnv.tapRow(scan, "accf23000709");
        BindUiEnv.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null, 30);

        BindUiEnv.next(scan, DeviceBindFailedActivity.class);
        android.content.res.Resources res = env.app.getResources();
        // The reason joins the step 1 failure text and the no-reply text.
        assertEquals(res.getString(com.calsalio.bind.logic.R.string.bind_step_1_failed) + res.getString(com.calsalio.bind.logic.R.string.ap_failed_no_repy),
                ModuleManager.getInstance().getBindFailedReason());
        assertNull(env.bind.listed("ACCF23000709"));
    }
}
