/*
 * Robolectric tests of the "my" tab of MainActivity: they click its views and check what the
 * header shows and which screen each click starts. Each test starts the cloud server with
 * AppEnv.start, may log a user in with AppEnv.loginAs, and then opens the tab through myTab. The
 * header hears of login and logout through events posted on RxManage, and later through profile
 * changes made on the user screens. AppEnv.await waits for a condition to hold, and
 * AppEnv.nextIntent checks which screen was started next.
 */
package cn.zalvivio.smart.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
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
import com.calsalio.hetloginbizsdk.manager.HetAvatarManager;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.user.HetUserInfoActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserNicknameActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserPhotoBrowseActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab's login header and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @Test
    public void headerFollowsLoginAndLogout() {
        CloudServer cloud = AppEnv.start();
        MainActivity main = myTab();
        TextView name = (TextView) main.findViewById(R.id.my_name);
        // Logged out, the name line shows the login/register text, and a click on the header must
        // start HetLoginActivity.
        assertEquals(main.getString(R.string.login_register), name.getText().toString());
        main.findViewById(R.id.my_header).performClick();
        AppEnv.nextIntent(main, HetLoginActivity.class);

        // A login at the server alone does not change the screen. The login_success event carries
        // the user bean to the tab, and the header must then show Demo, the nickname expected for
        // user 10001.
        HetUserInfoBean user = AppEnv.loginAs(cloud, "10001");
        RxManage.getInstance().post("login_success", user);
        AppEnv.await(() -> "Demo".equals(name.getText().toString()));

        // The token is cleared and logout_success is posted, in that order, so the name line must
        // go back to the login/register text.
        TokenManager.getInstance().clearAuth();
        RxManage.getInstance().post("logout_success", "");
        AppEnv.await(() -> main.getString(R.string.login_register).equals(name.getText().toString()));
    }

    @Test
    public void headerFollowsProfileChangesAndTheServersLogout() throws IOException {
        CloudServer cloud = AppEnv.start();
        AppEnv.loginAs(cloud, AppEnv.userWithDevices(cloud));
        MainActivity main = myTab();
        TextView name = (TextView) main.findViewById(R.id.my_name);
        // The loop runs two rounds. The second round shows the header still follows a rename after
        // the first profile screen was paused, stopped and destroyed at the end of the loop.
        for (String nickname : new String[]{"Renamed", "Twice"}) { // the profile screen left with back in between
            main.findViewById(R.id.my_header).performClick();
            // The profile screen is built from the intent that the header click started, so it
            // gets whatever extras the tab put in that intent.
            ActivityController<HetUserInfoActivity> profile = AppEnv.build(HetUserInfoActivity.class,
                    AppEnv.nextIntent(main, HetUserInfoActivity.class)).setup();
            profile.get().findViewById(R.id.itemview_nickname).performClick();
            UserNicknameActivity nick = AppEnv.next(profile.get(), UserNicknameActivity.class);
            ((EditText) nick.findViewById(R.id.et_set_nickname)).setText(nickname);
            // A click on right_text saves the nickname typed above, and the await then expects the
            // tab's header to show it.
            nick.findViewById(R.id.right_text).performClick();
            AppEnv.await(() -> nickname.equals(name.getText().toString()));
            profile.pause().stop().destroy();
        }

        // a new avatar, cropped and uploaded from the photo screen
        UserPhotoBrowseActivity photo = AppEnv.build(UserPhotoBrowseActivity.class, new Intent(main,
                UserPhotoBrowseActivity.class).putExtra("USER_BEAN", HetUserManager.getInstance().getUserModel())).setup().get();
        // The crop reads the file at the manager's zoom image path, so a 4×4 PNG is written there
        // first. The try-with-resources block closes the stream before the crop starts.
        File zoom = new File(HetAvatarManager.getInstance().getZoomImageSaveName());
        try (FileOutputStream out = new FileOutputStream(zoom)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop is started for a result from the photo screen, and that result is then
        // delivered as RESULT_OK with no data. After that the user model's avatar must become a
        // URL on the test server.
        HetAvatarManager.getInstance().startCropPhotoForUCrop(Uri.fromFile(zoom), photo);
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // String.valueOf turns a null avatar into "null", so the check simply stays false until
        // the upload answers.
        AppEnv.await(() -> String.valueOf(HetUserManager.getInstance().getUserModel().getAvatar()).startsWith(cloud.url()));
        String url = HetUserManager.getInstance().getUserModel().getAvatar();
        SimpleDraweeView avatar = (SimpleDraweeView) main.findViewById(R.id.my_avatar);
        // The trailing comma keeps a longer URL that only starts with this one from matching the
        // controller's text.
        AppEnv.await(() -> String.valueOf(avatar.getController()).contains("uri=" + url + ",")); // the picture it loads

        // the server ends the login (signed in elsewhere) on the next request
        cloud.logoutCode();
        // This is the first request after logoutCode. Saving a nickname from a fresh nickname
        // screen must end the login, and the header must fall back to the login/register text.
        UserNicknameActivity nick = AppEnv.build(UserNicknameActivity.class, new Intent(main, UserNicknameActivity.class)).setup().get();
        ((EditText) nick.findViewById(R.id.et_set_nickname)).setText("Again");
        nick.findViewById(R.id.right_text).performClick();
        AppEnv.await(() -> main.getString(R.string.login_register).equals(name.getText().toString()));
    }

    @Test
    public void entriesOpenTheirScreens() {
        AppEnv.loginAs(AppEnv.start(), "10001");
        MainActivity main = myTab();
        // ids and screens are parallel arrays: a click on ids[i] must start screens[i]. For
        // example, the second entry, my_device, must open MyDeviceActivity.
        int[] ids = {R.id.my_header, R.id.my_device, R.id.my_collect, R.id.my_msg, R.id.my_feedback,
                R.id.my_problem, R.id.my_setting, R.id.my_after_sale};
        Class<?>[] screens = {HetUserInfoActivity.class, MyDeviceActivity.class, MyCollectActivity.class,
                MyMsgActivity.class, FeedBackActivity.class, CommonProblemActivity.class, SettingActivity.class,
                ServiceAfterSaleActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            AppEnv.nextIntent(main, screens[i]);
        }
        // Share starts no screen; it only shows a dialog.
        main.findViewById(R.id.my_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggedOutAccountEntriesAskForLogin() {
        AppEnv.start();
        MainActivity main = myTab();
        // Collect needs a login. Logged out, a click shows the not-logged-in toast and starts the
        // login screen, while the common problem entry still opens without a login.
        main.findViewById(R.id.my_collect).performClick();
        assertEquals(main.getString(R.string.not_login_msg), ShadowToast.getTextOfLatestToast());
        AppEnv.nextIntent(main, HetLoginActivity.class);
        main.findViewById(R.id.my_problem).performClick();
        AppEnv.nextIntent(main, CommonProblemActivity.class);
    }

    /**
     * Starts MainActivity, selects the rb_my button and runs pending main-looper work, so the
     * tab's views are in place before a test looks them up.
     */
    private static MainActivity myTab() {
        MainActivity main = AppEnv.startMain();
        main.findViewById(R.id.rb_my).performClick();
        AppEnv.idle();
        return main;
    }
}
