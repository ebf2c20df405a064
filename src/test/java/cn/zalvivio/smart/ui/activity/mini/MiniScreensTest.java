/*
 * Robolectric tests of the mini screens: device control, personal settings, the timer list, timer
 * editing and the hot dry room. Each screen is opened through open, which records its controller
 * so tearDown can destroy every one before stopping the DeviceScreens cloud. Tests wait on
 * mDeviceControlBean, a field each screen fills from its first data, before acting. They then
 * check the config keys the server stores, such as WorkState, HotDryTemp and the numbered Timer
 * keys.
 */
package cn.zalvivio.smart.ui.activity.mini;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.model.mini.MiniTimeSetBean;
import cn.zalvivio.smart.ui.activity.DeviceScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static cn.zalvivio.smart.ui.activity.DeviceScreens.MINI;
import static cn.zalvivio.smart.ui.activity.DeviceScreens.field;
import static cn.zalvivio.smart.ui.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mini control, its settings and timer list, a new timer, and its hot dry room. */
@RunWith(RobolectricTestRunner.class)
public class MiniScreensTest {
    private DeviceScreens s;
    /**
     * Holds every screen opened in a test, in the order opened, so tearDown can destroy them all.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        s = new DeviceScreens();
    }

    @After
    public void tearDown() {
        // The screens go before s.stop, which waits for the loading dialog and stops the cloud.
        for (ActivityController<? extends Activity> c : controllers) c.pause().stop().destroy();
        s.stop();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = AppEnv.build(screen, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void hotDryTileStartsTheFunction() {
        MiniDeviceCtrlActivity a = open(MiniDeviceCtrlActivity.class, s.intent(MiniDeviceCtrlActivity.class, MINI));
        // The control data must have arrived before the work state and the tiles mean anything.
        waitFor(() -> field(a, "mDeviceControlBean") != null);
        assertEquals(a.getString(R.string.work_status_one), text(a, R.id.tv_work_status));

        // The tile texts change at once. The server then gets WorkState 2, stop 2 and WorkMode 3,
        // and its run data shows CurrentFunction 2.
        a.findViewById(R.id.mini_hot_dry_linear_layout).performClick();
        assertEquals(a.getString(R.string.is_use), text(a, R.id.mini_hot_dry_state));
        assertEquals(a.getString(R.string.not_use_now), text(a, R.id.mini_refine_state));
        waitFor(() -> s.config(MINI, "WorkState") == 2);
        assertEquals(2, s.config(MINI, "stop"));
        assertEquals(3, s.config(MINI, "WorkMode"));
        assertEquals(2, s.data(MINI, "run").get("CurrentFunction").getAsInt());
        assertEquals(a.getString(R.string.work_status_two), text(a, R.id.tv_work_status));
    }

    @Test
    public void settingsSnapAndSendAndListTheTimers() {
        MiniPersonalSetActivity a = open(MiniPersonalSetActivity.class, s.intent(MiniPersonalSetActivity.class, MINI));
        waitFor(() -> field(a, "mDeviceControlBean") != null);
        // each send carries the whole config: self-clean goes first, so both carry it
        a.findViewById(R.id.clean_self_switch).performClick();
        SeekBar temp = a.findViewById(R.id.hotdry_temp_seekbar);
        // A drag with no offset is a touch at the bar's centre, and the temperature then reads 45℃
        // and reaches the server as HotDryTemp 45.
        DeviceScreens.drag(temp, temp.getWidth() / 2f, temp.getHeight() / 2f, 0, 0);
        assertEquals("45℃", text(a, R.id.hotdry_temp_text));
        waitFor(() -> s.config(MINI, "HotDryTemp") == 45);
        waitFor(() -> s.config(MINI, "SelfCleaning") == 1);

        // The timer row starts MiniTimeSetListActivity, and the seeded timer shows as 20:00 -
        // 21:00.
        a.findViewById(R.id.mini_personal_set_timeset_rela).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        Activity timers = open(MiniTimeSetListActivity.class, next);
        ListView list = timers.findViewById(R.id.plan_list_listview);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("20:00 - 21:00", ((TextView) row.findViewById(R.id.adapter_plan_list_item_time)).getText().toString());
    }

    @Test
    public void editedTimerShowsItsEndTime() {
        // The first timer is set to start at minute 30 and run 45 minutes. From the seeded hour 20
        // it runs from 20:30 to 21:15.
        s.app.configData(MINI).addProperty("Timer1StartMinute", 30);
        s.app.configData(MINI).addProperty("Timer1ExecuteTime", 45);
        // a second timer, 23:30 for an hour, ends on the next day's clock
        s.app.configData(MINI).addProperty("Timer2Switch", 2);
        s.app.configData(MINI).addProperty("Timer2Period", 62);
        s.app.configData(MINI).addProperty("Timer2StartHour", 23);
        s.app.configData(MINI).addProperty("Timer2StartMinute", 30);
        s.app.configData(MINI).addProperty("Timer2ExecuteTime", 60);
        Activity timers = open(MiniTimeSetListActivity.class, s.intent(MiniTimeSetListActivity.class, MINI));
        ListView list = timers.findViewById(R.id.plan_list_listview);
        waitFor(() -> list.getChildCount() == 2);
        // 23:30 plus 60 minutes is 24:30, which the row shows as 00:30.
        assertEquals("23:30 - 00:30", ((TextView) list.getChildAt(1).findViewById(R.id.adapter_plan_list_item_time)).getText().toString());
        // Each item click starts MiniTimeSetActivity for that row, and the row's position picks
        // which timer the screen shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        MiniTimeSetActivity a = open(MiniTimeSetActivity.class, shadowOf(timers).getNextStartedActivity());
        assertEquals("20:30", text(a, R.id.mini_time_set_start_time_text));
        assertEquals("21:15", text(a, R.id.mini_time_set_end_time_text));
        list.performItemClick(list.getChildAt(1), 1, 1);
        MiniTimeSetActivity past = open(MiniTimeSetActivity.class, shadowOf(timers).getNextStartedActivity());
        assertEquals("00:30", text(past, R.id.mini_time_set_end_time_text));
    }

    @Test
    public void newTimerIsAddedAfterTheOthers() {
        ArrayList<MiniTimeSetBean> timers = new ArrayList<>();
        timers.add(new MiniTimeSetBean(2, 62, 20, 0, 60));
        MiniTimeSetActivity a = open(MiniTimeSetActivity.class, new Intent(RuntimeEnvironment.getApplication(), MiniTimeSetActivity.class)
                .putExtra("DeviceID", MINI).putParcelableArrayListExtra("PlanDatas", timers).putExtra("isItemClick", false));
        // The looper's clock is moved 600 ms before the first click.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        a.findViewById(R.id.mini_time_set_confirm).performClick();
        assertEquals(a.getString(R.string.please_set_time), ShadowToast.getTextOfLatestToast());

        // Keep warm, Monday, 8:00 to 9:30. The stored run time is 9:30 − 8:00 = 90 minutes.
        a.findViewById(R.id.mini_time_set_keep_warm_rb).performClick();
        a.findViewById(R.id.mini_day_select_cb_mon).performClick();
        a.findViewById(R.id.mini_time_set_start_time_text).performClick();
        DeviceScreens.pickTime(a, 8, 0);
        a.findViewById(R.id.mini_time_set_end_time_text).performClick();
        DeviceScreens.pickTime(a, 9, 30);
        a.findViewById(R.id.mini_time_set_confirm).performClick();
        waitFor(a::isFinishing);
        assertEquals(2, s.app.configData(MINI).get("Timer1Switch").getAsInt());
        // The new timer takes slot 2 while slot 1 keeps switch 2. The screen finishes with the
        // saved toast.
        assertEquals(3, s.app.configData(MINI).get("Timer2Switch").getAsInt());
        assertEquals(2, s.app.configData(MINI).get("Timer2Period").getAsInt());
        assertEquals(8, s.app.configData(MINI).get("Timer2StartHour").getAsInt());
        assertEquals(90, s.app.configData(MINI).get("Timer2ExecuteTime").getAsInt());
        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotDryRoomDriesTheChosenShoe() {
        Activity room = open(HotDryRoomActivity.class, s.intent(HotDryRoomActivity.class, MINI));
        GridView grid = room.findViewById(R.id.hot_dry_list_activity_gridview);
        // The room lists two shoes, and the second one opens MiniHotDryActivity with its title.
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(MiniHotDryActivity.class.getName(), next.getComponent().getClassName());

        MiniHotDryActivity dry = open(MiniHotDryActivity.class, next);
        assertEquals("Basketball shoe", text(dry, R.id.hot_dry_title_text));
        waitFor(() -> field(dry, "mDeviceControlBean") != null);
        // Start sends the chosen shoe's values: WorkState 2, ClassifyTime 240, ShoeType 12 and
        // stop 2.
        dry.findViewById(R.id.hot_dry_start_or_stop).performClick();
        waitFor(() -> s.config(MINI, "WorkState") == 2);
        assertEquals(240, s.config(MINI, "ClassifyTime"));
        assertEquals(12, s.config(MINI, "ShoeType"));
        assertEquals(2, s.config(MINI, "stop"));
    }
}
