package cn.zalvivio.smart.ui;

import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.activity.CommonProblemActivity;
import cn.zalvivio.smart.ui.activity.FeedBackActivity;
import cn.zalvivio.smart.ui.activity.MainActivity;
import cn.zalvivio.smart.ui.activity.MyCollectActivity;
import cn.zalvivio.smart.ui.activity.MyDeviceActivity;
import cn.zalvivio.smart.ui.activity.MyMsgActivity;
import cn.zalvivio.smart.ui.activity.ServiceAfterSaleActivity;
import cn.zalvivio.smart.ui.activity.SettingActivity;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.HetUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: the "my" tab's login header and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @Test
    public void headerFollowsLoginAndLogout() {
        CloudServer cloud = AppEnv.start();
        MainActivity main = myTab();
        TextView name = (TextView) main.findViewById(R.id.my_name);
        assertEquals(main.getString(R.string.login_register), name.getText().toString());
        main.findViewById(R.id.my_header).performClick();
        AppEnv.nextIntent(main, HetLoginActivity.class);

        HetUserInfoBean user = AppEnv.loginAs(cloud, "10001");
        RxManage.getInstance().post("login_success", user);
        AppEnv.await(() -> "Demo".equals(name.getText().toString()));

        TokenManager.getInstance().clearAuth();
        RxManage.getInstance().post("logout_success", "");
        AppEnv.await(() -> main.getString(R.string.login_register).equals(name.getText().toString()));
    }

    @Test
    public void entriesOpenTheirScreens() {
        AppEnv.loginAs(AppEnv.start(), "10001");
        MainActivity main = myTab();
        int[] ids = {R.id.my_header, R.id.my_device, R.id.my_collect, R.id.my_msg, R.id.my_feedback,
                R.id.my_problem, R.id.my_setting, R.id.my_after_sale};
        Class<?>[] screens = {HetUserInfoActivity.class, MyDeviceActivity.class, MyCollectActivity.class,
                MyMsgActivity.class, FeedBackActivity.class, CommonProblemActivity.class, SettingActivity.class,
                ServiceAfterSaleActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            AppEnv.nextIntent(main, screens[i]);
        }
        main.findViewById(R.id.my_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggedOutAccountEntriesAskForLogin() {
        AppEnv.start();
        MainActivity main = myTab();
        main.findViewById(R.id.my_collect).performClick();
        assertEquals(main.getString(R.string.not_login_msg), ShadowToast.getTextOfLatestToast());
        AppEnv.nextIntent(main, HetLoginActivity.class);
        main.findViewById(R.id.my_problem).performClick();
        AppEnv.nextIntent(main, CommonProblemActivity.class);
    }

    private static MainActivity myTab() {
        MainActivity main = AppEnv.startMain();
        main.findViewById(R.id.rb_my).performClick();
        AppEnv.idle();
        return main;
    }
}
