/*
 * Tests the shoe catalogue screen and the single-shoe drying screen, each against a fresh
 * DeviceScreens. Each test builds its own activity, so controller is assigned inside the test, and
 * tearDown, which dereferences it, relies on every test assigning it. The catalogue test follows
 * the list screen: a request for the sorted shoes, tabs built from the answer, a tab click filling
 * the grid, and a grid click starting HotDryActivity with the chosen shoe and device. The drying
 * test opens that screen directly with a ShoeSortBean extra. It checks the command sent and the
 * history and collect records written to preferences.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.model.shoebox.ShoeSortBean;
import cn.zalvivio.smart.ui.activity.DeviceScreens;
import cn.zalvivio.smart.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import static cn.zalvivio.smart.ui.activity.DeviceScreens.CABINET;
import static cn.zalvivio.smart.ui.activity.DeviceScreens.field;
import static cn.zalvivio.smart.ui.activity.DeviceScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shoe catalogue and drying one shoe type. */
@RunWith(RobolectricTestRunner.class)
public class HotDryTest {
    private DeviceScreens s;
    /**
     * Typed with a wildcard because each test builds a different activity class.
     */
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

    @Test
    public void catalogueShowsTheServersCategoriesAndOpensAShoe() {
        controller = AppEnv.build(HotDryListActivity.class, s.intent(HotDryListActivity.class, CABINET)).setup();
        Activity a = controller.get();
        LinearLayout tabs = a.findViewById(R.id.hot_dry_list_left_linear);
        // Tabs are added once the catalogue answer arrives, so the count is polled.
        waitFor(() -> tabs.getChildCount() == 4);
        // The first catalogue request is compared as exact JSON text, so key order and the Lang
        // value both matter.
        assertEquals("{\"Act\":\"GetSortShoes\",\"Lang\":\"en_US\"}", s.app.catalogueRequests.get(0));
        // With no drying history recorded yet, the no-record text is shown.
        assertEquals(a.getString(R.string.have_no_history_record),
                ((TextView) a.findViewById(R.id.hot_dry_list_activity_no_data_text)).getText().toString());
        assertEquals("Sports", ((TextView) tabs.getChildAt(2)).getText().toString());

        tabs.getChildAt(2).performClick();
        GridView grid = a.findViewById(R.id.hot_dry_list_activity_gridview);
        // Clicking the third tab loads that category's shoes into the grid, and two arrive.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Running shoe", ((TextView) grid.getChildAt(0).findViewById(R.id.item_hot_dry_shoe_name)).getText().toString());
        grid.getChildAt(0).performClick();
        // getNextStartedActivity returns the intent the grid click started, without running that
        // screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HotDryActivity.class.getName(), next.getComponent().getClassName());
        // The chosen shoe travels as a Serializable extra and is identified by its HetID, 11.
        assertEquals(11, ((ShoeSortBean) next.getSerializableExtra("shoeSortBean")).getHetID());
        assertEquals(CABINET, ((com.calsalio.basic.model.DeviceBean) next.getSerializableExtra("device_bean")).getDeviceId());
    }

    @Test
    public void dryingAShoeSendsItsTimeAndTypeAndKeepsIt() {
        String img = "https://shoes.example/shoe/img/running_";
        // The final 11 is the HetID, which the start command later sends as Reset.
        ShoeSortBean shoe = new ShoeSortBean("Running shoe", img + "normal.png", img + "drying.png", "Take the insoles out",
                img + "detail.png", 1800, 11);
        controller = AppEnv.build(HotDryActivity.class,
                s.intent(HotDryActivity.class, CABINET).putExtra("shoeSortBean", shoe)).setup();
        Activity a = controller.get();
        waitFor(() -> field(a, "mDeviceControlBean") != null);
        assertEquals("Running shoe", ((TextView) a.findViewById(R.id.hot_dry_title_text)).getText().toString());

        a.findViewById(R.id.hot_dry_start_or_stop).performClick();
        // Start sends WorkMode 6. The stop, FactorySetting and Reset fields are read only after
        // WorkMode matches.
        waitFor(() -> s.config(CABINET, "WorkMode") == 6);
        assertEquals(2, s.config(CABINET, "stop"));
        assertEquals(180, s.config(CABINET, "FactorySetting"));
        assertEquals(11, s.config(CABINET, "Reset"));
        // Starting also records the shoe in preferences: a single entry whose text begins with the
        // shoe name followed by 、.
        Set<String> history = FileUtil.getStringCacheFromPreference(a, "shoe_history_record", "shoe_history_record_flag");
        assertEquals(1, history.size());
        assertTrue(history.iterator().next().startsWith("Running shoe、"));

        a.findViewById(R.id.hot_dry_collect_ima).performClick();
        // The collect button stores the same set under its own key, so the two records are equal.
        assertEquals(history, FileUtil.getStringCacheFromPreference(a, "shoe_collect_record", "shoe_collect_flag"));
    }
}
