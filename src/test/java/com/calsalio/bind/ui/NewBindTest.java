/*
 * Exercises the new-bind screens one at a time. A test either calls startBind with a type, which
 * sets host and starts the first screen, or starts a screen directly with the intent its caller
 * would build. Network devices are simulated: GatewaySim for a local gateway, and WifiDeviceSim
 * for a humidifier in AP mode whose hot spot BindEnv.inTheAir puts into the WiFi scan. Success is
 * read from env's callback and from the cloud's device list. The AP and radar tests also check
 * that the bind API's bindThread is cleared once their screens are destroyed. Every test that
 * starts a sim stops it in a finally block.
 */
package com.calsalio.bind.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.bind.logic.BindEnv;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.ui.DeviceScanActivity;
import com.calsalio.bind.ui.ui.DeviceTypeActivity;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.activity.BindApScanActivity;
import com.calsalio.newbind.ui.activity.BindChooseWiFiActivity;
import com.calsalio.newbind.ui.activity.BindScanLocalServerActivity;
import com.calsalio.newbind.ui.third.ui.BindGuideActivity;
import com.calsalio.newbind.ui.third.ui.BindInputWiFiActivity;
import com.calsalio.newbind.ui.third.ui.BindMainActivity;
import com.calsalio.newbind.ui.third.ui.BindingActivity;
import com.calsalio.newbind.ui.third.view.TargetView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import devicesim.GatewaySim;
import devicesim.WifiDeviceSim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-bind screens (bind-list types 3-5): each from its caller's intent to its next step. */
@RunWith(RobolectricTestRunner.class)
public class NewBindTest {
    /**
     * The hot spot's name, used both as a scan result and as the apSsid the product must carry.
     */
    private static final String AP_SSID = "ZV-HUMI_000701";
    private BindUiEnv env;

    @Before
    public void setUp() {
        env = new BindUiEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** The humidifier is in AP mode, its hot spot in the air. */
    private WifiDeviceSim humidifierAp() throws Exception {
        // Makes the hot spot visible to WiFi scans, with WPA2 capabilities and the BSSID that,
        // without colons and in upper case, is the sim's MAC ACCF23000701.
        BindEnv.inTheAir("[WPA2-PSK-CCMP][ESS]", AP_SSID, "ac:cf:23:00:07:01");
        // The sim runs its own AP and expects the router name with the password "secret88", which
        // the tests save or type.
        WifiDeviceSim sim = WifiDeviceSim.fromSettings("ACCF23000701", 7, 1).expectRouter(BindEnv.SSID, "secret88").ownAp();
        // Started before any screen scans, so the device answers as soon as the bind reaches it.
        sim.start();
        return sim;
    }

    /** The bind that a screen started ends with the humidifier in the user's list. */
    private void boundHumidifier(WifiDeviceSim sim) {
        try {
            // Allows 40 seconds because the bind runs through the AP hand-over and the router join
            // before the device is listed.
            BindUiEnv.waitFor(() -> env.bound != null, 40);
            // 2430 is the product id humidifier() gives, so the device must be listed under the
            // product the screens carried.
            assertEquals(2430, env.bind.listed("ACCF23000701").get("productId").getAsInt());
        } finally {
            // Stopped in finally so a timed-out wait does not leave the sim running into the next
            // test.
            sim.stop();
        }
    }

    private static DeviceProductBean humidifier() {
        DeviceProductBean p = new DeviceProductBean();
        p.setProductId(2430);
        p.setProductName("Smart humidifier");
        p.setDeviceTypeId(7);
        p.setDeviceSubtypeId(1);
        p.setModuleId(70);
        p.setBindType(1);
        // The radio cast name is the prefix of AP_SSID.
        p.setRadioCastName("ZV-HUMI");
        return p;
    }

    /**
     * Builds the intent a caller would send; a null router leaves out the SSidInfoBean extra
     * entirely.
     */
    private static Intent with(Context ctx, Class<?> screen, DeviceProductBean p, SSidInfoBean router) {
        Bundle b = new Bundle();
        b.putSerializable("DeviceProductBean", p);
        if (router != null) b.putSerializable("SSidInfoBean", router);
        return new Intent(ctx, screen).putExtras(b);
    }

    /**
     * Set by startType, so a test can later take a screen that the host itself started.
     */
    private Activity host;

    private Activity startType(int type) {
        host = AppEnv.build(Activity.class).setup().get();
        HetBindUiSdkManager.getInstance().startBind(host, env, type);
        // The first screen of the chosen type is whatever startBind started from the host.
        return BindUiEnv.start(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aLocalGatewayIsFoundAndAuthorisedThenBindsTheDeviceJoiningIt() throws Exception {
        GatewaySim gateway = GatewaySim.fromSettings("ACCF23A1B2E0", 8012, "127.0.0.1", 9100).joining(81, 1, 8013, "ACCF23A1B2E1");
        gateway.start();
        try {
            Activity a = startType(HetBindUiSdkManager.TYPE_LOCALSERVER);
            assertTrue(a instanceof BindScanLocalServerActivity);
            BindUiEnv.waitFor(() -> BindUiEnv.byText(a.getWindow().getDecorView(), "ACCF23A1B2E0") != null, 10);

            BindUiEnv.tapRow(a, "ACCF23A1B2E0");
            // Tapping the gateway row closes the search screen once the gateway is chosen.
            BindUiEnv.waitFor(a::isFinishing, 5);
            // The chosen gateway's address and port are kept in the bind API's server bean, where
            // the later gateway scan can find them.
            ServerInfoBean server = HeTBindApi.getInstance().getBindApi().getServerBean();
            assertEquals("127.0.0.1", server.getLocalServerIp());
            assertEquals(9100, server.getServerPort());
            // After the search screen closes, the host goes on to DeviceTypeActivity; scanFrom
            // takes it and carries the "Local gateway" product to its scan.
            env.scanFrom(BindUiEnv.next(host, DeviceTypeActivity.class), "Local gateway");
            BindUiEnv.waitFor(() -> env.bound != null, 30);
            // The bound device is the one that joined the gateway, not the gateway itself.
            assertEquals(8013, env.bind.listed("ACCF23A1B2E1").get("productId").getAsInt());
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void aGatewayServerPortAbove32767IsStoredWhole() throws Exception {
        // Port 40000 exceeds 32767; read as a signed 16-bit value it would become 40000 - 65536 =
        // -25536, so the assertion requires the full unsigned value.
        GatewaySim gateway = GatewaySim.fromSettings("ACCF23A1B2E0", 8012, "127.0.0.1", 40000);
        gateway.start();
        try {
            Activity a = startType(HetBindUiSdkManager.TYPE_LOCALSERVER);
            BindUiEnv.waitFor(() -> BindUiEnv.byText(a.getWindow().getDecorView(), "ACCF23A1B2E0") != null, 10);
            BindUiEnv.tapRow(a, "ACCF23A1B2E0");
            BindUiEnv.waitFor(a::isFinishing, 5);
            assertEquals(40000, HeTBindApi.getInstance().getBindApi().getServerBean().getServerPort());
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void withNoGatewayFoundTheGatewayScanFails() {
        // Clearing the server bean leaves no gateway chosen before the gateway product's scan
        // starts.
        HeTBindApi.getInstance().getBindApi().setServerBean(null);
        DeviceScanActivity scan = env.scanFor("Local gateway");
        BindUiEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10);
        // The scan-failed text must appear inside the latest dialog, which the wait above requires
        // to be showing.
        assertNotNull(BindUiEnv.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), scan.getString(R.string.bind_scanning_failed)));
    }

    @Test
    public void apScanListsTheHotSpotAndBindsItWithTheSavedPassword() throws Exception {
        WifiDeviceSim sim = humidifierAp();
        // a second humidifier of the same type is listed as its own row
        BindEnv.inTheAir("[WPA2-PSK-CCMP][ESS]", AP_SSID, "ac:cf:23:00:07:01", "ZV-HUMI_000701B2", "ac:cf:23:00:07:b2");
        // Saved ahead of the AP scan so the auto-bind started from it has a password.
        HeTBindApi.getInstance().getWiFiInputApi().saveWiFiPassword("secret88", true);
        Activity a = startType(HetBindUiSdkManager.TYPE_AP);
        assertTrue(a instanceof BindApScanActivity);
        // Both rows must be shown, so two hot spots with the same name prefix are not merged into
        // one row.
        BindUiEnv.waitFor(() -> BindUiEnv.byText(a.getWindow().getDecorView(), AP_SSID) != null
                && BindUiEnv.byText(a.getWindow().getDecorView(), "ZV-HUMI_000701B2") != null, 20);

        BindUiEnv.tapRow(a, AP_SSID);
        DeviceProductBean p = (DeviceProductBean) BindUiEnv.next(a, DeviceScanActivity.class).getIntent().getSerializableExtra("DeviceProductBean");
        assertEquals(AP_SSID, p.getApSsid());
        // The MAC is normalised by removing colons and upper-casing, so "ac:cf:23:00:07:01"
        // becomes "ACCF23000701".
        assertEquals("ACCF23000701", p.getDeviceMacAddr().replace(":", "").toUpperCase());
        assertTrue(p.isAutoBind());
        // The AP screen is destroyed before the wait, so the bind must finish without it.
        AppEnv.destroy(a);
        boundHumidifier(sim);
    }

    @Test
    public void leavingTheApScanStopsIt() throws Exception {
        WifiDeviceSim sim = humidifierAp();
        try {
            Activity a = startType(HetBindUiSdkManager.TYPE_AP);
            BindUiEnv.waitFor(() -> BindUiEnv.byText(a.getWindow().getDecorView(), AP_SSID) != null, 20);
            AppEnv.destroy(a);
            // Destroying the AP scan screen must clear the bind thread it started.
            assertNull(HeTBindApi.getInstance().getBindApi().bindThread);
        } finally {
            sim.stop();
        }
    }

    @Test
    public void chooseWiFiSavesThePasswordAndStartsTheAutoBind() {
        BindChooseWiFiActivity a = BindUiEnv.start(with(env.app, BindChooseWiFiActivity.class, humidifier(), null));
        // The field shows the phone's current WiFi "HomeWiFi" once the screen has read it.
        BindUiEnv.waitFor(() -> "HomeWiFi".equals(((TextView) a.findViewById(R.id.ssid)).getText().toString()), 5);
        ((EditText) a.findViewById(R.id.pass)).setText("secret88");
        a.findViewById(R.id.bind_next).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
        DeviceProductBean p = (DeviceProductBean) next.getSerializableExtra("DeviceProductBean");
        assertTrue(p.isAutoBind());
        // The typed password travels both in the product's router and in the current WiFi info
        // saved by the input API.
        assertEquals("secret88", p.getRouter().getPass());
        assertEquals("secret88", HeTBindApi.getInstance().getWiFiInputApi().getCurrentWiFiInfo().getPass());
    }

    @Test
    public void theRadarShowsTheHotSpotAndTheGuideBindsIt() throws Exception {
        WifiDeviceSim sim = humidifierAp();
        // a second humidifier of the same type, found after the first, is a target of its own
        BindEnv.inTheAir("[WPA2-PSK-CCMP][ESS]", "ZV-HUMI_000701B2", "ac:cf:23:00:07:b2", AP_SSID, "ac:cf:23:00:07:01");
        Activity a = startType(HetBindUiSdkManager.TYPE_THIRD_BIND);
        assertTrue(a instanceof BindMainActivity);
        ViewGroup radar = (ViewGroup) a.findViewById(R.id.radar);
        // Targets are matched by the end of their title: "0701" for the first hot spot and "01b2"
        // for the second.
        BindUiEnv.waitFor(() -> target(radar, "0701") != null && target(radar, "01b2") != null, 20);

        target(radar, "0701").performClick();
        BindGuideActivity guide = BindUiEnv.next(a, BindGuideActivity.class);
        DeviceProductBean p = (DeviceProductBean) guide.getIntent().getSerializableExtra("DeviceProductBean");
        assertTrue(p.isAutoBind());
        assertEquals(AP_SSID, p.getApSsid());
        assertEquals("ACCF23000701", p.getDeviceMacAddr().replace(":", "").toUpperCase());
        assertEquals("ACCF23000701", p.getProductCode().toUpperCase());
        // Confirming the password alone does not enable next; the remember box must also be
        // checked.
        confirmPassword(guide, "secret88");
        View next = guide.findViewById(R.id.bind_next);
        assertFalse(next.isEnabled());
        ((CheckBox) guide.findViewById(R.id.remeber)).setChecked(true);
        next.performClick();
        BindUiEnv.next(guide, BindingActivity.class);
        // Once binding starts, both the radar screen and the guide are finishing.
        assertTrue(a.isFinishing() && guide.isFinishing());
        AppEnv.destroy(guide);
        AppEnv.destroy(a);
        boundHumidifier(sim);
    }

    @Test
    public void cancellingTheGuideStopsTheRadarScan() throws Exception {
        WifiDeviceSim sim = humidifierAp();
        try {
            Activity a = startType(HetBindUiSdkManager.TYPE_THIRD_BIND);
            ViewGroup radar = (ViewGroup) a.findViewById(R.id.radar);
            // With an empty part, any visible target matches, because every title ends with "".
            BindUiEnv.waitFor(() -> target(radar) != null, 20);
            target(radar).performClick();
            BindGuideActivity turned = BindUiEnv.next(a, BindGuideActivity.class);
            BindUiEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5);
            // a turn rebuilds the guide; the scan goes on for the rebuilt one
            BindGuideActivity guide = AppEnv.turn(turned);
            assertNotSame(turned, guide);
            assertNotNull(HeTBindApi.getInstance().getBindApi().bindThread);
            // The rebuilt guide shows its dialog again, and its cancel button is the one pressed.
            BindUiEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5);
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
            assertTrue(guide.isFinishing());
            AppEnv.destroy(guide);
            AppEnv.destroy(a);
            // Only after both screens are destroyed must the bind thread be cleared.
            assertNull(HeTBindApi.getInstance().getBindApi().bindThread);
        } finally {
            sim.stop();
        }
    }

    private static View target(ViewGroup radar) {
        return target(radar, "");
    }

    /** The target shown whose title holds part. */
    private static View target(ViewGroup radar, String part) {
        for (int i = 0; i < radar.getChildCount(); i++) {
            View v = radar.getChildAt(i);
            // Only visible TargetView children count, so hidden or other views on the radar are
            // skipped.
            if (v instanceof TargetView && v.getVisibility() == View.VISIBLE
                    && ((TextView) v.findViewById(R.id.title)).getText().toString().endsWith(part)) return v;
        }
        return null;
    }

    /** The WiFi password dialog: types pass and confirms. */
    private static void confirmPassword(Activity a, String pass) {
        BindUiEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog title names the current WiFi, which the env's setup sets to "HomeWiFi".
        assertEquals("WiFi: HomeWiFi", ((TextView) d.findViewById(R.id.bind_title)).getText().toString());
        ((EditText) d.findViewById(R.id.bind_edit_text)).setText(pass);
        d.findViewById(R.id.submit).performClick();
        // Submitting must close the dialog at once.
        assertFalse(d.isShowing());
    }

    @Test
    public void wiFiInputTakesThePasswordAndGoesToBinding() {
        BindInputWiFiActivity a = BindUiEnv.start(with(env.app, BindInputWiFiActivity.class, humidifier(), null));
        View next = a.findViewById(R.id.bind_next);
        // Next stays disabled until a password has been confirmed.
        assertFalse(next.isEnabled());
        // with no saved password the field shows the hint
        BindUiEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5);
        EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.bind_edit_text);
        // With no password saved, the field is empty, so its hint carries the prompt.
        assertEquals(a.getString(R.string.please_inut_pass), String.valueOf(field.getHint()));
        confirmPassword(a, "secret88");
        assertTrue(next.isEnabled());
        next.performClick();

        Intent binding = shadowOf(a).getNextStartedActivity();
        assertEquals(BindingActivity.class.getName(), binding.getComponent().getClassName());
        // The password typed in the dialog is handed on in the router passed to BindingActivity.
        assertEquals("secret88", ((SSidInfoBean) binding.getSerializableExtra("SSidInfoBean")).getPass());
    }

    @Test
    public void bindingFindsAndBindsTheDeviceAndReportsIt() throws Exception {
        // Expects the router name and the password given in the SSidInfoBean below.
        WifiDeviceSim sim = WifiDeviceSim.fromSettings("ACCF23A1B2D1", 6, 1).expectRouter(BindEnv.SSID, "secret88");
        sim.start();
        try {
            Activity host = AppEnv.build(Activity.class).setup().get();
            // Starting the bind from a host registers env as the callback that BindingActivity
            // reports to.
            HetBindUiSdkManager.getInstance().startBind(host, env, HetBindUiSdkManager.TYPE_NOMAL);
            // Binding starts directly with WiFiInputTest's cabinet product and the router,
            // skipping the screens before it.
            BindingActivity a = BindUiEnv.start(with(env.app, BindingActivity.class, WiFiInputTest.cabinet(),
                    new SSidInfoBean(BindEnv.SSID, "secret88")));
            BindUiEnv.waitFor(() -> env.bound != null, 40);

            // The callback must receive bind type 2 here.
            assertEquals(2, env.boundType);
            assertNotNull(env.bind.listed("ACCF23A1B2D1"));
            // The binding screen finishes after reporting the bind.
            BindUiEnv.waitFor(a::isFinishing, 5);
        } finally {
            sim.stop();
        }
    }
}
