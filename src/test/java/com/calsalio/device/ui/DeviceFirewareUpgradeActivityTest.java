/*
 * Opens DeviceFirewareUpgradeActivity the way the detail screen does, from the first row of its
 * second info group once that row shows 1.0.0. A TextWatcher records every text the status view
 * takes. One test taps the button and waits for the success text, passing through 50 percent on
 * the way. It then sees 1.1.0 both on screen and from the API, and a second tap closes the screen.
 * The other test takes the device offline first and expects the failure text, a retry button left
 * enabled, and the version still at 1.0.0.
 */
package com.calsalio.device.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.DeviceCloud;
import com.calsalio.device.logic.detail.DetailApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.calsalio.device.DeviceCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The firmware screen as the detail screen opens it: the WiFi module's update to success or failure. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFirewareUpgradeActivityTest {
    private DeviceUiEnv env;
    private DeviceBean device;
    private DeviceFirewareUpgradeActivity upgrade;
    private final List<String> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        env = new DeviceUiEnv();
        device = env.ownCabinet("Cabinet A");
        DeviceDetailActivity detail = DeviceUiEnv.detail(device).get();
        ViewGroup rom = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.device_detail_second_info)).getChildAt(0);
        TextView version = (TextView) rom.findViewById(R.id.device_detail_item_value);
        // The row shows 1.0.0 only once the firmware check has come back, and only then is its
        // click used to open the firmware screen.
        waitFor(() -> version.getText().toString().equals("1.0.0"));
        upgrade = DeviceUiEnv.open(rom.findViewById(R.id.device_detail_use_count), DeviceFirewareUpgradeActivity.class).get();
        ((TextView) upgrade.findViewById(R.id.deviceui_fireware_status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // afterTextChanged runs on each text change, so statuses keeps every status the view
            // passed through, not just the last one.
            public void afterTextChanged(Editable s) {
                statuses.add(s.toString());
            }
        });
    }

    private Button button() {
        return (Button) upgrade.findViewById(R.id.deviceui_fireware_btn);
    }

    @Test
    public void updatesWithProgressToSuccess() {
        button().performClick();
        String done = upgrade.getString(R.string.device_fireware_upgrade_success);
        waitFor(() -> statuses.contains(done));
        // The upgrading text is formatted with the percentage, so this shows that 50 was reported
        // on the way to success.
        assertTrue(statuses.contains(upgrade.getString(R.string.device_fireware_upgrading, 50)));
        assertEquals(upgrade.getString(R.string.device_fireware_current, "1.1.0"),
                ((TextView) upgrade.findViewById(R.id.deviceui_fireware_current)).getText().toString());
        assertEquals("1.1.0", DeviceCloud.await(DetailApi.getApi().checkFirewareVerion(device.getDeviceId())).getOldDeviceVersion());
        button().performClick();
        // After a successful update, the same button closes the screen.
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void aFailedUpdateShowsFailure() {
        // The device goes offline before the tap, so the update fails and the device's version
        // stays unchanged.
        env.devices.setOnline(device.getDeviceId(), false);
        button().performClick();
        String failed = upgrade.getString(R.string.device_fireware_upgrade_fail);
        waitFor(() -> statuses.contains(failed));
        assertEquals(upgrade.getString(R.string.device_fireware_upgrade_retry), button().getText().toString());
        assertTrue(button().isEnabled());
        assertEquals("1.0.0", DeviceCloud.await(DetailApi.getApi().checkFirewareVerion(device.getDeviceId())).getOldDeviceVersion());
    }
}
