/*
 * Runs three one-key screens through a single helper, each with a fresh DeviceScreens. The helper
 * builds the screen, sets the run data's Percent, starts and then stops the mode, and returns the
 * countdown text seen while running. Each test passes its screen's start and countdown view ids
 * and its work mode, then checks the returned text. tearDown relies on the controller the helper
 * assigned.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.activity.DeviceScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static cn.zalvivio.smart.ui.activity.DeviceScreens.CABINET;
import static cn.zalvivio.smart.ui.activity.DeviceScreens.field;
import static cn.zalvivio.smart.ui.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * One-key cleaning, keep warm and one-key hot dry: start sends the screen's work mode, the
 * countdown follows the run data's Percent, stop goes back to mode 1.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyScreensTest {
    private DeviceScreens s;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        s = new DeviceScreens();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        s.stop();
    }

    /** Starts the screen's mode, lets the device report 25 % done and returns the countdown shown. */
    private String startAndCountDown(Class<? extends Activity> screen, int startId, int countDownId, int mode) {
        controller = AppEnv.build(screen, s.intent(screen, CABINET)).setup();
        Activity a = controller.get();
        // Percent is written before waiting for the bean, so the run data the screen reads already
        // carries 25.
        s.data(CABINET, "run").addProperty("Percent", 25);
        waitFor(() -> field(a, "mDeviceControlBean") != null);
        a.findViewById(startId).performClick();
        waitFor(() -> s.config(CABINET, "WorkMode") == mode);
        assertEquals(2, s.config(CABINET, "stop"));
        TextView countDown = a.findViewById(countDownId);
        // The countdown reads 00:00 until the Percent has been applied, so it is polled until it
        // changes.
        waitFor(() -> !countDown.getText().toString().equals("00:00"));
        String shown = countDown.getText().toString();

        // A second click on the same button stops the run, which sends WorkMode 1 with stop 1.
        a.findViewById(startId).performClick();
        waitFor(() -> s.config(CABINET, "WorkMode") == 1);
        assertEquals(1, s.config(CABINET, "stop"));
        return shown;
    }

    @Test
    public void oneKeyCleaningRunsTwoHours() {
        String shown = startAndCountDown(OneKeyCleaningActivity.class, R.id.one_key_cleaning_start_or_stop,
                R.id.one_key_cleaning_count_down, 7);
        // Two hours with 25 % done leaves three quarters, 90 minutes, shown as 01:30.
        assertEquals("01:30", shown);
        assertEquals(View.GONE, controller.get().findViewById(R.id.plug_icon_1).getVisibility());
    }

    @Test
    public void keepWarmRunsFortyMinutes() {
        // Forty minutes with 25 % done leaves 30, shown as 00:30.
        assertEquals("00:30", startAndCountDown(ShoeKeepWarmActivity.class, R.id.shoe_keep_warm_start_or_stop,
                R.id.shoe_keep_warm_count_down, 8));
    }

    @Test
    public void oneKeyHotDryRunsFourMinutes() {
        // Four minutes with 25 % done leaves three, shown as 03:00.
        assertEquals("03:00", startAndCountDown(OneKeyHotDryActivity.class, R.id.one_key_hot_dry_start_or_stop,
                R.id.one_key_hot_dry_count_down, 9));
    }
}
