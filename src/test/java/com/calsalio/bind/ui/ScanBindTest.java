/*
 * Tests the scan screen with the shoe cabinet product and a simulated WiFi device, built from the
 * cabinet's type and subtype, that joins only BindEnv.SSID with the password "secret88". scan()
 * starts DeviceScanActivity directly with the product and router extras that WiFi input would pass
 * on. One test lets the device join and bind. Another gives a wrong password and a short scan
 * timeout, so the rescan-or-exit dialog appears. The last makes the server refuse the bind and
 * follows the failed screen to its help page. tearDown stops the simulator, resets the shared
 * ModuleManager timeout and stops the environment.
 */
package com.calsalio.bind.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.calsalio.bind.logic.BindEnv;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.ui.ui.DeviceBindFailedActivity;
import com.calsalio.bind.ui.ui.DeviceReadmeActivity;
import com.calsalio.bind.ui.ui.DeviceScanActivity;
import com.calsalio.ui.sdk.CommonDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudError;
import devicesim.WifiDeviceSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scan and bind of the shoe cabinet with the WiFi device stand-in; the rescan-or-exit
 * dialog when nothing answers; a refused bind leads to the failed screen and its help.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBindTest {
    /**
     * The address the simulator reports; the server's device listing is looked up by it.
     */
    private static final String MAC = "ACCF23A1B2C3";
    private BindUiEnv env;
    private WifiDeviceSim sim;

    @Before
    public void setUp() throws Exception {
        env = new BindUiEnv();
        // 6 and 1 match the cabinet's deviceTypeId and deviceSubtypeId from
        // WiFiInputTest.cabinet().
        sim = WifiDeviceSim.fromSettings(MAC, 6, 1).expectRouter(BindEnv.SSID, "secret88");
        sim.start();
    }

    @After
    public void tearDown() {
        sim.stop();
        // ModuleManager is a singleton and one test lowers its scan timeout to 10, so it is set
        // back to 100 to keep that value out of later tests.
        ModuleManager.getInstance().setScanTimeOut(100);
        env.stop();
    }

    /**
     * Skips the list and input screens by building the same two extras, DeviceProductBean and
     * SSidInfoBean, that WiFi input passes on.
     */
    private DeviceScanActivity scan(String pass) {
        Bundle b = new Bundle();
        b.putSerializable("DeviceProductBean", WiFiInputTest.cabinet());
        b.putSerializable("SSidInfoBean", new SSidInfoBean(BindEnv.SSID, pass));
        return BindUiEnv.start(new Intent(env.app, DeviceScanActivity.class).putExtras(b));
    }

    @Test
    public void theDeviceIsFoundAndBoundAndTheBindScreensClose() {
        // Started first so the test can check that a successful bind finishes the list as well as
        // the scan screen.
        Activity list = env.startBind(HetBindUiSdkManager.TYPE_NOMAL);
        DeviceScanActivity a = scan("secret88");
        // The success panel shows before the bound callback fires, so the two waits run in this
        // order.
        BindUiEnv.waitFor(() -> a.findViewById(R.id.ll_bind_success).getVisibility() == View.VISIBLE, 40);
        BindUiEnv.waitFor(() -> env.bound != null, 5);

        assertEquals(2, env.boundType);
        assertTrue(a.isFinishing());
        assertTrue(list.isFinishing());
        // The server must list the device under the simulator's MAC with the same id the callback
        // reported, and the user key must be the one the device registered.
        JsonObject listed = env.bind.listed(MAC);
        assertEquals(env.bound.getDeviceId(), listed.get("deviceId").getAsString());
        assertEquals(sim.getRegisteredKey(), env.bound.getUserKey());
    }

    @Test
    public void aDeviceThatNeverAnswersEndsInTheRescanOrExitDialog() {
        // A shorter scan timeout, so the failed scan ends well within the 30-second wait.
        ModuleManager.getInstance().setScanTimeOut(10);
        // The simulator accepts only "secret88", so with this password it never joins the router
        // and never answers.
        DeviceScanActivity a = scan("wrong-pw");
        BindUiEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing(), 30);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(BindUiEnv.byText(d.getWindow().getDecorView(), a.getString(R.string.bind_scanning_failed)));

        // Choosing exit finishes the scan screen; nothing may be listed under the MAC because the
        // device never bound.
        BindUiEnv.byText(d.getWindow().getDecorView(), a.getString(R.string.bind_exit)).performClick();
        assertTrue(a.isFinishing());
        assertNull(env.bind.listed(MAC));
    }

    @Test
    public void aRefusedBindOpensTheFailedScreenAndItsHelp() {
        // Only the bind request fails, with this cloud error; every other request returns null and
        // goes on unchanged.
        env.bind.server.filter(r -> {
            if (r.path.endsWith("/device/bind")) throw new CloudError(100022006, "bound by another account");
            return null;
        });
        DeviceScanActivity a = scan("secret88");
        BindUiEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 40);
        DeviceBindFailedActivity failed = BindUiEnv.next(a, DeviceBindFailedActivity.class);
        assertTrue(a.isFinishing());
        WebView page = (WebView) failed.findViewById(R.id.bind_webview);
        BindUiEnv.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 5);
        // The error page carries productId=2347 from the cabinet and the app id, under the test
        // server's address.
        assertEquals(env.bind.server.url() + "/wifiSetting/clife-open-app/page/bindDevice/addDeviceError.html?productId=2347&appId="
                + com.calsalio.basic.constact.AppConstant.APPID, shadowOf(page).getLastLoadedUrl());

        // The help button opens the readme screen, whose web view loads the fixed bindHelp page.
        BindUiEnv.byText(failed.getWindow().getDecorView(), failed.getString(R.string.bind_more_help)).performClick();
        DeviceReadmeActivity help = BindUiEnv.next(failed, DeviceReadmeActivity.class);
        WebView readme = (WebView) help.findViewById(R.id.bind_readme);
        BindUiEnv.waitFor(() -> shadowOf(readme).getLastLoadedUrl() != null, 5);
        assertEquals(env.bind.server.url() + "/manages/mobile/bindDevice/bindHelp.html", shadowOf(readme).getLastLoadedUrl());
    }
}
