/*
 * Robolectric tests of the humidifier screens: HumiControlActivity, HumiPlanListActivity and
 * HumiTimeSetActivity, all backed by a DeviceScreens cloud. Each test opens one screen through the
 * shared controller, acts on its views and waits with waitFor until the device's config or run
 * data on the server shows the result. Plans are read back from numbered config keys such as
 * StartHour1 or PeriodParam2, so slot numbers show where a plan was stored. tearDown destroys the
 * screen first and then stops the cloud.
 */
package cn.zalvivio.smart.ui.activity.humidifier;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.model.humi.DeviceHumiPlanBean;
import cn.zalvivio.smart.ui.activity.DeviceScreens;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static cn.zalvivio.smart.ui.activity.DeviceScreens.HUMIDIFIER;
import static cn.zalvivio.smart.ui.activity.DeviceScreens.field;
import static cn.zalvivio.smart.ui.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The humidifier control, its plan list, and a new or edited plan. */
@RunWith(RobolectricTestRunner.class)
public class HumiScreensTest {
    /**
     * A new DeviceScreens is made for each test, which also resets DeviceApi's saved instance.
     */
    private DeviceScreens s;
    /**
     * Every test must assign this before it ends, because tearDown calls it with no null check.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        s = new DeviceScreens();
    }

    @After
    public void tearDown() {
        // The screen is destroyed before s.stop, which waits for the loading dialog to close and
        // then stops the cloud.
        controller.pause().stop().destroy();
        s.stop();
    }

    /**
     * Reads the text of the TextView with that id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void controlSetsHumidityAndPower() {
        controller = AppEnv.build(HumiControlActivity.class, s.intent(HumiControlActivity.class, HUMIDIFIER)).setup();
        Activity a = controller.get();
        View root = a.getWindow().getDecorView();
        // The first poll must have filled both the wind speed text and the current humidity of 45
        // before the buttons are used.
        waitFor(() -> a.getString(R.string.two_gear).equals(text(root, R.id.humi_contorl_activity_windspeed_text))
                && text(root, R.id.humi_current_humi).equals("45"));
        assertEquals(a.getString(R.string.work_status_two), text(root, R.id.humi_work_state));

        // The 70 preset must reach the server as HumiditySet 70.
        a.findViewById(R.id.humi_contorl_activity_set_70).performClick();
        waitFor(() -> s.config(HUMIDIFIER, "HumiditySet") == 70);
        // The work state text changes at once, before the server answers. The server then stores
        // DeviceOnoff 0 and run WorkState 0, while the humidity setting stays at 70.
        a.findViewById(R.id.humi_contorl_activity_power_image).performClick();
        assertEquals(a.getString(R.string.work_status_one), text(root, R.id.humi_work_state));
        waitFor(() -> s.config(HUMIDIFIER, "DeviceOnoff") == 0);
        assertEquals(0, s.data(HUMIDIFIER, "run").get("WorkState").getAsInt());
        assertEquals(70, s.config(HUMIDIFIER, "HumiditySet"));

        // The plan button starts the plan list with the device id in the DeviceID extra.
        a.findViewById(R.id.humi_contorl_activity_timeplan).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HumiPlanListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HUMIDIFIER, next.getStringExtra("DeviceID"));
    }

    @Test
    public void planListShowsTogglesAndDeletesThePlans() {
        controller = AppEnv.build(HumiPlanListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HumiPlanListActivity.class).putExtra("DeviceID", HUMIDIFIER)).setup();
        ListView list = controller.get().findViewById(R.id.plan_list_listview);
        // The seeded humidifier has one plan, shown as 07:00 - 08:30.
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("07:00 - 08:30", text(row, R.id.adapter_plan_list_item_time));
        assertEquals(controller.get().getString(R.string.every_day), text(row, R.id.adapter_plan_list_item_repeat_mode));

        // A click on the row's rela view turns the plan's switch to 0 and leaves PeriodParam1 at
        // 254.
        row.findViewById(R.id.adapter_plan_list_item_rela).performClick();
        waitFor(() -> s.app.configData(HUMIDIFIER).get("Switch1").getAsInt() == 0);
        assertEquals(254, s.app.configData(HUMIDIFIER).get("PeriodParam1").getAsInt());
        AppEnv.awaitLoadingClosed(); // saved, as the user sees
        // Delete sets PeriodParam1 to 0 on the server and empties the list's adapter.
        row.findViewById(R.id.adapter_plan_list_item_delet).performClick();
        waitFor(() -> s.app.configData(HUMIDIFIER).get("PeriodParam1").getAsInt() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aPlanSlidOpenAndScrolledAwayLeavesNoOtherRowOpen() {
        JsonObject config = s.app.configData(HUMIDIFIER);
        // Slots 2 to 15 are added to the config before the screen opens, so the list holds 15
        // plans. Slot i runs from i:00 to i+1:00; for example, slot 2 runs from 2:00 to 3:00.
        for (int i = 2; i <= 15; i++) {
            config.addProperty("Switch" + i, 1);
            config.addProperty("PeriodParam" + i, 254);
            config.addProperty("StartHour" + i, i);
            config.addProperty("EndHour" + i, i + 1);
        }
        controller = AppEnv.build(HumiPlanListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HumiPlanListActivity.class).putExtra("DeviceID", HUMIDIFIER)).setup();
        ListView list = controller.get().findViewById(R.id.plan_list_listview);
        waitFor(() -> list.getAdapter().getCount() == 15 && list.getChildCount() > 0);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The drag starts 10 px in from the row's right edge and moves 60 and then 150 px to the
        // left. The row is open once its second child has moved left by the width of its first
        // child.
        float x = row.getWidth() - 10, y = row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x - 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x - 150, y, 0));
        waitFor(() -> row.getChildAt(1).getTranslationX() == -row.getChildAt(0).getWidth());

        // scrolled on until that row is out of sight and its view serves a row further down
        for (int i = 0; i < 10; i++) {
            // Ten scrolls of 60 px, 600 px in all, move the opened row out of view so that its
            // view can be reused lower down.
            list.scrollListBy(60);
        }
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Every visible row, the reused one included, must have its second child back at a
        // translation of 0.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(0f, ((ViewGroup) list.getChildAt(i)).getChildAt(1).getTranslationX(), 0f);
        }
    }

    @Test
    public void editedPlanKeepsItsRepeat() {
        controller = AppEnv.build(HumiPlanListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HumiPlanListActivity.class).putExtra("DeviceID", HUMIDIFIER)).setup();
        ListView list = controller.get().findViewById(R.id.plan_list_listview);
        waitFor(() -> list.getChildCount() == 1);
        // An item click starts HumiTimeSetActivity, and the screen is opened from the exact intent
        // that was sent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity a = DeviceScreens.open(HumiTimeSetActivity.class, shadowOf(controller.get()).getNextStartedActivity());
        a.findViewById(R.id.time_set_end_time_linear).performClick();
        // The end time is set to 9:15. After confirm, EndHour1 must become 9 while PeriodParam1
        // keeps 254.
        DeviceScreens.pickTime(a, 9, 15);
        a.findViewById(R.id.time_set_confirm).performClick();
        waitFor(() -> s.app.configData(HUMIDIFIER).get("EndHour1").getAsInt() == 9);
        assertEquals(254, s.app.configData(HUMIDIFIER).get("PeriodParam1").getAsInt());
    }

    /** The plan screen over one plan, 7:00 to 8:30 every day: that plan edited, or a new one added. */
    private Activity timeSet(boolean isItemClick) {
        // Builds the intent from a list with one plan. isItemClick true edits that plan in slot 1,
        // and false adds a new plan after it.
        ArrayList<DeviceHumiPlanBean> plans = new ArrayList<>();
        plans.add(new DeviceHumiPlanBean(1, 254, 7, 0, 8, 30));
        controller = AppEnv.build(HumiTimeSetActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HumiTimeSetActivity.class).putExtra("DeviceID", HUMIDIFIER).putParcelableArrayListExtra("PlanDatas", plans)
                .putExtra("isItemClick", isItemClick)).setup();
        return controller.get();
    }

    @Test
    public void theOrderCheckTakesTheConfirmedTimesOnly() {
        Activity a = timeSet(true);
        a.findViewById(R.id.time_set_start_time_linear).performClick();
        // The start time is set to 7:10.
        DeviceScreens.pickTime(a, 7, 10);
        // the end picker confirmed as it opens takes the wheel's last time, 7:10: no span is left
        a.findViewById(R.id.time_set_end_time_linear).performClick();
        ((PopupWindow) field(a, "popupWindowSetTime")).getContentView().findViewById(R.id.time_picker_popwindow_sure).performClick();
        // Start and end are now both 07:10, so confirm is refused with the start-time toast.
        assertEquals("07:10", text(a.getWindow().getDecorView(), R.id.time_set_end_time_text));
        a.findViewById(R.id.time_set_confirm).performClick();
        assertEquals(a.getString(R.string.start_time_flow_end_time), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.time_set_end_time_linear).performClick();
        // The end time is set to 8:30 and confirmed with sure.
        DeviceScreens.pickTime(a, 8, 30);
        // the wheel turned to 6:00 and the picker left without sure: the end stays 8:30
        a.findViewById(R.id.time_set_end_time_linear).performClick();
        // turnTime only moves the wheels and returns the popup, which is dismissed here without
        // sure.
        DeviceScreens.turnTime(a, 6, 0).dismiss();
        a.findViewById(R.id.time_set_confirm).performClick();
        // The screen finishes, and slot 1 holds start minute 10 and end 8:30.
        waitFor(a::isFinishing);
        JsonObject table = s.app.configData(HUMIDIFIER);
        assertEquals(10, table.get("StartMinutes1").getAsInt());
        assertEquals(8, table.get("EndHour1").getAsInt());
        assertEquals(30, table.get("EndMinutes1").getAsInt());
    }

    @Test
    public void newPlanIsAddedAfterTheOthers() {
        // With no time picked, confirm is refused with the please-set-time toast.
        Activity a = timeSet(false);
        a.findViewById(R.id.time_set_confirm).performClick();
        assertEquals(a.getString(R.string.please_set_time), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.time_set_start_time_linear).performClick();
        DeviceScreens.pickTime(a, 21, 0);
        a.findViewById(R.id.time_set_end_time_linear).performClick();
        DeviceScreens.pickTime(a, 22, 30);
        assertEquals("21:00", ((TextView) a.findViewById(R.id.time_set_start_time_text)).getText().toString());
        assertEquals("22:30", ((TextView) a.findViewById(R.id.time_set_end_time_text)).getText().toString());

        // The new plan goes to slot 2: switch 1, PeriodParam2 1, 21:00 to 22:30. Slot 1 keeps 254,
        // and the screen shows the saved toast.
        a.findViewById(R.id.time_set_confirm).performClick();
        waitFor(a::isFinishing);
        JsonObject table = s.app.configData(HUMIDIFIER);
        assertEquals(254, table.get("PeriodParam1").getAsInt());
        assertEquals(1, table.get("Switch2").getAsInt());
        assertEquals(1, table.get("PeriodParam2").getAsInt());
        assertEquals(21, table.get("StartHour2").getAsInt());
        assertEquals(22, table.get("EndHour2").getAsInt());
        assertEquals(30, table.get("EndMinutes2").getAsInt());
        assertTrue(a.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
