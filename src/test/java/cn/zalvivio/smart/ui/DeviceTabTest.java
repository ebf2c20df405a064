package cn.zalvivio.smart.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.activity.MainActivity;
import cn.zalvivio.smart.ui.activity.humidifier.HumiControlActivity;
import cn.zalvivio.smart.ui.activity.mini.MiniDeviceCtrlActivity;
import cn.zalvivio.smart.ui.activity.shoebox.DeviceControlActivity;
import cn.zalvivio.smart.ui.activity.shoebox.OneKeyCleaningActivity;

import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cloud.AppRoutes;
import cloud.CloudError;
import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The device tab logged out (placeholder, add leads to login) and logged in (devices, their
 * screens); its banner falls back to the cached ads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DeviceTabTest {

    @Test
    public void loggedOutShowsThePlaceholderAndAddAsksForLogin() {
        AppEnv.start();
        MainActivity main = AppEnv.startMain();
        assertTrue(main.findViewById(R.id.tv_no_device).isShown());

        main.findViewById(R.id.device_title).performClick();
        assertEquals(main.getString(R.string.not_login_msg), ShadowToast.getTextOfLatestToast());
        // Only the started intent is checked, so no login screen is built.
        AppEnv.nextIntent(main, HetLoginActivity.class);
    }

    @Test
    public void loggedInListsDevicesByRunDataAndOpensEachProductsScreen() {
        CloudServer cloud = AppEnv.start();
        String uid = AppEnv.userWithDevices(cloud,
                new Object[]{2347, 1, "CurrentWorkMode", 7},
                new Object[]{4911, 1, "CurrentWorkMode", 2},
                new Object[]{2430, 1, "WorkState", 1},
                new Object[]{5048, 2, "CurrentWorkMode", 1});
        AppEnv.loginAs(cloud, uid);
        MainActivity main = AppEnv.startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_device);
        String[] works = main.getResources().getStringArray(R.array.work_state_arr);
        List<String> expected = new ArrayList<>();
        expected.add(works[7]);
        expected.add(works[2]); // 4911 reads its state from the run data, as 2347 does
        expected.add(main.getResources().getStringArray(R.array.work_state_arr_humi)[1]);
        expected.add(main.getString(R.string.offline));
        AppEnv.await(() -> states(list).equals(expected));

        // Indexed like the device rows, so row i must open screens[i].
        Class<?>[] screens = {OneKeyCleaningActivity.class, DeviceControlActivity.class, HumiControlActivity.class, MiniDeviceCtrlActivity.class};
        for (int i = 0; i < screens.length; i++) {
            row(list, i).performClick();
            // Checks each started intent's target class without building the screen.
            AppEnv.nextIntent(main, screens[i]);
        }
    }

    @Test
    public void aRefusedBannerShowsTheCachedAds() {
        CloudServer cloud = AppEnv.start();
        RecyclerView first = (RecyclerView) AppEnv.startMain().findViewById(R.id.lv_device);
        // The first start must show all five banner pages before the ads route is made to fail.
        AppEnv.await(() -> AppEnv.bannerPages(first) == 5);
        cloud.route("/v1/app/manage/common/adv/getAdvListByIds", r -> {
            // From here on, every ads request answers with this error.
            throw new CloudError(100010200, "down");
        });
        try {
            // the app started again: the ads of its first start
            RecyclerView list = (RecyclerView) AppEnv.startMain().findViewById(R.id.lv_device);
            AppEnv.await(() -> AppEnv.bannerPages(list) == 5);
        } finally {
            // Rebuilt in finally, so the throwing ads route is replaced even when the await fails.
            new AppRoutes(cloud);
        }
    }

    /** The state texts of the device rows, in list order. */
    private static List<String> states(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView state = (TextView) list.getChildAt(i).findViewById(R.id.tv_device_state);
            // Children without a state view, such as banner rows, are skipped.
            if (state != null) {
                out.add(state.getText().toString());
            }
        }
        return out;
    }

    private static View row(RecyclerView list, int index) {
        int n = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            // n counts device rows only, so index 0 means the first device row even when another
            // child comes before it.
            if (list.getChildAt(i).findViewById(R.id.tv_device_state) != null && ++n == index) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test here rather than giving a null to click.
        throw new AssertionError("no row " + index);
    }
}
