/*
 * Covers the profile screens: personal info after registering, the user profile, the nickname, the
 * location and the agreement page. Each test logs in as needed, opens its screen from a plain
 * intent through open(), and waits until the server holds the new value. The personal-info test
 * writes a 4×4 PNG where the avatar manager keeps the cropped image and replays the crop result.
 * It then waits for the avatar URL to point at the server before saving the name. Dialog buttons
 * are found by their text, and the country pick is handed back as an activity result.
 */
package com.calsalio.hetloginuisdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.base.RxManage;
import com.calsalio.hetloginbizsdk.manager.HetAvatarManager;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.SetPersonalInfoActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.HetUserInfoActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserCountryActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserLocationActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserNicknameActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserWebViewActivity;
import com.calsalio.ui.sdk.ItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal info after registering, the profile, the location, and the agreement page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private LoginEnv env;

    @Before
    public void setUp() {
        env = new LoginEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * Uses the Robolectric application so the helper can be static; LoginEnv's app is that same
     * application.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        return AppEnv.build(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    @Test
    public void personalInfoUploadsTheAvatarAndSavesNameAndPlace() throws IOException {
        // This flow saves to account 10002, while the other tests use 10001.
        env.loginAs("10002");
        AtomicReference<Object> posted = new AtomicReference<>();
        RxManage.getInstance().register("login_success", posted::set);
        SetPersonalInfoActivity a = open(SetPersonalInfoActivity.class);

        // the cropped picture comes back on request code 3
        File zoom = new File(HetAvatarManager.getInstance().getZoomImageSaveName());
        try (FileOutputStream out = new FileOutputStream(zoom)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Starting the crop records a for-result intent, and replaying it with RESULT_OK delivers
        // the result under that intent's request code.
        HetAvatarManager.getInstance().startCropPhotoForUCrop(Uri.fromFile(zoom), a);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        // A prefix of the server URL shows the upload finished and the model got the returned
        // address.
        LoginEnv.await(() -> HetUserManager.getInstance().getUserModel().getAvatar().startsWith(env.cloud.url()));
        assertEquals(HetUserManager.getInstance().getUserModel().getAvatar(),
                env.cloud.state.accounts.get("10002").get("avatar").getAsString());

        ((EditText) a.findViewById(R.id.et_nickName)).setText("Tester");
        a.findViewById(R.id.btn_finish).performClick();
        LoginEnv.await(() -> posted.get() != null);
        assertEquals("Tester", env.cloud.state.accounts.get("10002").get("userName").getAsString());
        // No place is entered, so the saved city is the value the screen already held.
        assertEquals("广东-深圳-南山区", env.cloud.state.accounts.get("10002").get("city").getAsString());
        RxManage.getInstance().unregister("login_success");
    }

    @Test
    public void profileShowsTheUserAndSavesTheHeight() {
        env.loginAs("10001");
        HetUserInfoActivity a = open(HetUserInfoActivity.class);
        ItemView height = a.findViewById(R.id.itemview_height);
        LoginEnv.await(() -> "Demo".equals(((ItemView) a.findViewById(R.id.itemview_nickname)).getRightText()));
        assertEquals(a.getString(R.string.set_person_info_sexmale), ((ItemView) a.findViewById(R.id.itemview_sex)).getRightText());

        height.performClick();
        // The height picker is the latest dialog. Confirming without scrolling saves 170, which
        // the next lines check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        LoginEnv.byText(dialog.getWindow().getDecorView(), a.getString(R.string.btn_confirm)).performClick();
        // The row shows the value with a cm suffix, while the server stores the bare number.
        LoginEnv.await(() -> "170cm".equals(height.getRightText()));
        assertEquals("170", env.cloud.state.accounts.get("10001").get("height").getAsString());
        a.finish();
    }

    @Test
    public void nicknameIsSavedFromTheTopBar() {
        env.loginAs("10001");
        UserNicknameActivity a = open(UserNicknameActivity.class);
        ((EditText) a.findViewById(R.id.et_set_nickname)).setText("Neo");
        // Saving is triggered by the top bar's right text, and the screen finishes once the update
        // returns.
        a.findViewById(R.id.right_text).performClick();
        LoginEnv.await(a::isFinishing);
        assertEquals("Neo", env.cloud.state.accounts.get("10001").get("userName").getAsString());
    }

    @Test
    public void locationFromTheIpAndFromTheCountryList() {
        env.loginAs("10001");
        UserLocationActivity a = open(UserLocationActivity.class);
        a.findViewById(R.id.rl_location_usecurrent).performClick();
        ItemView place = a.findViewById(R.id.itemview_location_pro_city);
        LoginEnv.await(() -> "广东-深圳".equals(place.getRightText()));
        // the place shows as the update leaves; wait until the cloud has it
        LoginEnv.await(() -> env.cloud.state.accounts.get("10001").has("city"));
        assertEquals("广东-深圳", env.cloud.state.accounts.get("10001").get("city").getAsString());

        // the province cascade, from the cloud
        place.performClick();
        LoginEnv.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.btn_confirm)).performClick();
        // The cascade's confirm stores the country, a colon, then province, city and district,
        // which is the form the IP step did not produce.
        LoginEnv.await(() -> "中国:广东-深圳-南山区".equals(env.cloud.state.accounts.get("10001").get("city").getAsString()));

        a.findViewById(R.id.itemview_location_state).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        UserCountryActivity countries = AppEnv.build(UserCountryActivity.class, pick).setup().get();
        RecyclerView list = countries.findViewById(R.id.rv_country_list);
        // A RecyclerView has no child views until it is measured and laid out. The 4000-pixel
        // height leaves room for the first row to be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.getChildAt(0).performClick();
        // The country screen's result is passed back to the location screen by hand, from that
        // activity's shadow.
        shadowOf(a).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        // The picked country is stored as its name plus a colon with nothing after it, and the row
        // shows the name alone.
        LoginEnv.await(() -> "澳大利亚:".equals(env.cloud.state.accounts.get("10001").get("city").getAsString()));
        assertEquals("澳大利亚", ((ItemView) a.findViewById(R.id.itemview_location_state)).getRightText());
    }

    @Test
    public void agreementIsTheLocalPage() throws IOException {
        UserWebViewActivity a = open(UserWebViewActivity.class);
        WebView web = (WebView) ((FrameLayout) a.findViewById(R.id.webview)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The expected page follows the default locale: English gets the _en file, any other
        // language the plain one.
        String page = "en".equals(Locale.getDefault().getLanguage()) ? "HETAgreement_en.html" : "HETAgreement.html";
        assertTrue(url, url.startsWith("file:///android_asset/" + page + "?titleurl="));
        // Opening the asset throws IOException if the page is missing, which fails the test.
        a.getAssets().open(page).close();
    }
}
