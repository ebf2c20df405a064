/*
 * Drives DeviceControlActivity under Robolectric against the seeded cabinet held by a
 * DeviceScreens instance, and checks both what the screen shows and what config the device side
 * received. setUp builds the activity with an intent for CABINET and blocks until the activity has
 * loaded its control bean, marked the device online and filled the location and work status texts;
 * every test starts from that state. Tests click views and then poll with waitFor, because
 * commands reach the device side after the click returns. tearDown destroys the activity before
 * stopping s.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.model.shoebox.DeviceControlBean;
import cn.zalvivio.smart.model.shoebox.DeviceCustomConfigBean;
import cn.zalvivio.smart.ui.activity.DeviceScreens;
import cn.zalvivio.smart.ui.widget.BubblePopupWindow;
import cn.zalvivio.smart.ui.widget.CustomSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static cn.zalvivio.smart.ui.activity.DeviceScreens.CABINET;
import static cn.zalvivio.smart.ui.activity.DeviceScreens.field;
import static cn.zalvivio.smart.ui.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The shoe cabinet control and its custom schedule, on the seed's cabinet. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {
    private DeviceScreens s;
    private ActivityController<DeviceControlActivity> controller;
    private DeviceControlActivity a;

    @Before
    public void setUp() {
        s = new DeviceScreens();
        // setup() takes the controller through create, start and resume, so the activity starts
        // loading its device data here.
        controller = AppEnv.build(DeviceControlActivity.class, s.intent(DeviceControlActivity.class, CABINET)).setup();
        a = controller.get();
        // The bean and the online flag are read by reflection, and the two texts are checked as
        // well, because they are filled at different times. Clicking before all four hold would
        // act on a screen without device data.
        waitFor(() -> field(a, "mDeviceControlBean") != null && (Boolean) field(a, "mIsOnLine")
                && !text(R.id.tv_device_location).isEmpty() && !text(R.id.tv_work_status).isEmpty());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        s.stop();
    }

    /**
     * The cast fails if id names a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void manualModeStartsTheTickedFunction() {
        assertEquals("Shoe cabinet", text(R.id.shoe_title_text));
        assertEquals("广东省深圳市", text(R.id.tv_device_location));
        assertEquals(a.getString(R.string.work_status_one), text(R.id.tv_work_status));

        // Pressing start before any function is ticked shows the select-mode toast.
        a.findViewById(R.id.iv_start_stop).performClick();
        assertEquals(a.getString(R.string.select_mode_tips), ShadowToast.getTextOfLatestToast());

        GridView functions = a.findViewById(R.id.gv_mode);
        // Ticks the first function in the grid. idleMainLooper lets the click handling finish
        // before start is pressed again.
        functions.performItemClick(functions.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.iv_start_stop).performClick();
        assertEquals(a.getString(R.string.work_status_two), text(R.id.tv_work_status));
        // The work status text changes at once, but the config reaches s later, so WorkMode is
        // polled. The other fields are read only after WorkMode is 3, which assumes they arrive
        // with it.
        waitFor(() -> s.config(CABINET, "WorkMode") == 3);
        assertEquals(2, s.config(CABINET, "stop"));
        assertEquals(1, s.config(CABINET, "Deodorant"));
        assertEquals(0, s.config(CABINET, "HotDry"));
        // The run data's CurrentWorkMode also reads 3, so s reflects the command in what the
        // device reports.
        assertEquals(3, s.data(CABINET, "run").get("CurrentWorkMode").getAsInt());
    }

    @Test
    public void childLockSetsItsOwnBitOnly() {
        // the device reports another statistics bit set and the lock (bit 0) off
        ((DeviceControlBean) field(a, "mDeviceControlBean")).setCleanStatisticalInfo(2);
        ((View) field(a, "mChildLock")).performClick();
        // The lock click must set bit 0 on top of the reported value: 2 (binary 10) becomes 3
        // (binary 11). Writing a plain 1 would drop the other bit. has() is checked first so
        // config() is only read once the key exists.
        waitFor(() -> s.data(CABINET, "config").has("CleanStatisticalInfo")
                && s.config(CABINET, "CleanStatisticalInfo") == 3);
    }

    @Test
    public void customModeNeedsASavedSchedule() {
        CustomSeekBar workMode = a.findViewById(R.id.skb_work_mode);
        // Drags the work mode bar a third of its width. With no schedule saved yet, the activity
        // answers with the set-customize toast.
        DeviceScreens.drag(workMode, workMode.getWidth() / 3f, 10, 0, 0);
        assertEquals(a.getString(R.string.set_customize_tips), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.iv_customize).performClick();
        BubblePopupWindow panel = (BubblePopupWindow) field(a, "mCustomizeWindow");
        GridView hours = panel.getContentView().findViewById(R.id.gv_time);
        // Ticks grid position 8 with a null view. The saved days below show it stored as time9,
        // with time8 left at 0, so each hour key is one more than its position.
        hours.performItemClick(null, 8, 8);
        panel.getContentView().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> a.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, s.app.schedule(CABINET).get("pattern").getAsInt());
        assertEquals(1, s.app.schedule(CABINET).getAsJsonObject("days").get("time9").getAsInt());
        assertEquals(0, s.app.schedule(CABINET).getAsJsonObject("days").get("time8").getAsInt());
        // Saving also closes the popup.
        assertFalse(panel.isShowing());

        // The second drag waits until the activity holds the saved days. The same drag that was
        // refused earlier then sends WorkMode 4.
        waitFor(() -> ((DeviceCustomConfigBean) field(a, "mCustomConfigBean")).getDays() != null);
        DeviceScreens.drag(workMode, workMode.getWidth() / 3f, 10, 0, 0);
        waitFor(() -> s.config(CABINET, "WorkMode") == 4);
    }
}
