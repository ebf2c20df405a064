/*
 * Tests the WiFi input screen with the shoe cabinet product. open() starts the screen and
 * broadcasts a connectivity change so it reads the current network. The first test saves a
 * password beforehand and expects it filled in next to the network name "HomeWiFi". It then
 * expects Next to open the scan screen with the router and the product. The second test checks
 * when Next is enabled: the password's length, Chinese characters and a dropped WiFi connection.
 * cabinet() also feeds ScanBindTest.
 */
package com.calsalio.bind.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.bind.ui.ui.DeviceScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WiFi input shows the network and its saved password, checks the password, goes on to scan. */
@RunWith(RobolectricTestRunner.class)
public class WiFiInputTest {
    private BindUiEnv env;

    @Before
    public void setUp() {
        // Recreated for each test so that saved passwords and started activities start afresh.
        env = new BindUiEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** The shoe cabinet as the product list hands it on. */
    static DeviceProductBean cabinet() {
        // Shared with ScanBindTest, where productId 2347 appears in the failed page's URL and type
        // 6, subtype 1 configure the WiFi device simulator.
        DeviceProductBean p = new DeviceProductBean();
        p.setProductId(2347);
        p.setProductName("Smart shoe cabinet");
        p.setProductCode("2347");
        p.setDeviceTypeId(6);
        p.setDeviceSubtypeId(1);
        p.setModuleId(3);
        p.setBindType(1);
        return p;
    }

    private DeviceInputWiFiActivity open() {
        Bundle b = new Bundle();
        b.putSerializable("DeviceProductBean", cabinet());
        DeviceInputWiFiActivity a = BindUiEnv.start(new Intent(env.app, DeviceInputWiFiActivity.class).putExtras(b));
        // Sent after the screen has started, so the receiver it registers gets the event and fills
        // in the network name.
        env.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return a;
    }

    @Test
    public void theNetworkAndItsSavedPasswordShowAndNextGoesToScan() {
        // Saved before the screen opens, so the screen can find and fill it in when it reads the
        // network.
        HeTBindApi.getInstance().getWiFiInputApi().saveWiFiPassword("secret88", true);
        DeviceInputWiFiActivity a = open();
        EditText pass = (EditText) a.findViewById(R.id.pass);
        // The password is filled in after the broadcast is handled, not during start, so the test
        // has to wait for it.
        BindUiEnv.waitFor(() -> "secret88".equals(pass.getText().toString()), 5);
        assertEquals("HomeWiFi", ((TextView) a.findViewById(R.id.ssid)).getText().toString());
        Button next = (Button) a.findViewById(R.id.bind_next);
        assertTrue(next.isEnabled());

        next.performClick();
        // getNextStartedActivity also takes the intent off Robolectric's queue.
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), scan.getComponent().getClassName());
        SSidInfoBean router = (SSidInfoBean) scan.getSerializableExtra("SSidInfoBean");
        assertEquals("HomeWiFi", router.getSsid());
        assertEquals("secret88", router.getPass());
        assertEquals(2347, ((DeviceProductBean) scan.getSerializableExtra("DeviceProductBean")).getProductId());
    }

    @Test
    public void aShortOrChinesePasswordOrNoWiFiKeepsNextDisabled() {
        DeviceInputWiFiActivity a = open();
        BindUiEnv.waitFor(() -> "HomeWiFi".equals(((TextView) a.findViewById(R.id.ssid)).getText().toString()), 5);
        EditText pass = (EditText) a.findViewById(R.id.pass);
        Button next = (Button) a.findViewById(R.id.bind_next);
        // Seven characters keep Next disabled and eight enable it, so the test pins the minimum
        // length at eight.
        pass.setText("abc1234");
        assertFalse(next.isEnabled());
        pass.setText("abc12345");
        assertTrue(next.isEnabled());
        // A password holding Chinese characters ends up as an empty field, not just stripped of
        // those characters.
        pass.setText("密码abc12345");
        assertEquals("", pass.getText().toString());

        // A valid password again, so only the loss of WiFi can be what disables Next below.
        pass.setText("abc12345");
        ConnectivityManager cm = (ConnectivityManager) env.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WiFi reported as disconnected; the following broadcast makes the screen clear the name
        // and disable Next.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        env.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        BindUiEnv.waitFor(() -> ((TextView) a.findViewById(R.id.ssid)).getText().length() == 0, 5);
        assertFalse(next.isEnabled());
    }
}
