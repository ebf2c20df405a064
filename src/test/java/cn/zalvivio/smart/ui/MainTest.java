package cn.zalvivio.smart.ui;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;

import com.calsalio.basic.base.RxManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;
import cloud.Req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen's back and login rules: back twice leaves; a login binds this install's push id. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        AppEnv.start();
        MainActivity main = AppEnv.startMain();
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // finishing only: destroying the main screen ends the VM (System.exit)
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginBindsThePushIdOfThisInstall() {
        CloudServer cloud = AppEnv.start();
        AppEnv.startMain();
        // The event carries what loginAs returns for user 10001.
        RxManage.getInstance().post("login_success", AppEnv.loginAs(cloud, "10001"));
        String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        // A non-empty id keeps the match in bound from passing on an empty deviceId.
        assertFalse(id.isEmpty());
        AppEnv.await(() -> bound(cloud, id));
    }

    private static boolean bound(CloudServer cloud, String id) {
        synchronized (cloud.requests) {
            for (Req r : cloud.requests) {
                if (r.path.equals("/v1/push/bind") && id.equals(r.param("deviceId")) && r.has("accessToken")) {
                    return true;
                }
            }
        }
        return false;
    }
}
