package com.calsalio.hetloginuisdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.qrcode.QrLoginApi;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetQrLoginVerifyActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetPersonalInfoActivity;
import com.calsalio.library.share.ShareArgsBean;
import com.calsalio.share.model.ThirdPlatformKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 third-party login through the SDK stand-ins, J14 QR login verify. */
@RunWith(RobolectricTestRunner.class)
public class ThirdAndQrLoginTest {
    private LoginEnv env;

    @Before
    public void setUp() {
        env = new LoginEnv();
        SharePreferencesUtil.putBoolean(env.app, "useThirdAccount", true);
        ThirdPlatformKey.getInstance().setShareArgs(new ShareArgsBean().weixin("wx-app", "wx-secret")
                .sinaWeibo("sina-key", "sina-secret", "http://127.0.0.1/callback"));
    }

    @After
    public void tearDown() {
        ThirdPlatformKey.getInstance().setShareArgs(null);
        env.stop();
    }

    private HetLoginActivity open() {
        HetLoginActivity a = Robolectric.buildActivity(HetLoginActivity.class,
                new Intent(env.app, HetLoginActivity.class)).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_third_login).getVisibility());
        return a;
    }

    @Test
    public void firstWeiboLoginIsBoundAndAsksForTheProfile() {
        HetLoginActivity a = open();
        a.findViewById(R.id.iv_third_wb).performClick();
        LoginEnv.await(() -> TokenManager.getInstance().isLogin() && shadowOf(a).peekNextStartedActivity() != null);

        assertEquals("2", HetUserManager.getInstance().getUserModel().getType());
        assertTrue(HetUserManager.getInstance().getUserModel().getUserName().startsWith("weibo_"));
        assertEquals(SetPersonalInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatNotInstalledIsShown() {
        HetLoginActivity a = open();
        a.findViewById(R.id.iv_third_wx).performClick();
        LoginEnv.await(() -> "系统检测到您未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scannedQrCodeLogsTheWebPageIn() {
        env.loginAs("10001");
        String uuid = env.account().newQrLogin();
        // what the scan screen sends for the code it read
        Activity scan = Robolectric.buildActivity(Activity.class).setup().get();
        new QrLoginApi(scan).scanQrcode("", uuid).subscribe(r -> { }, e -> { });
        LoginEnv.await(() -> "scanned:10001".equals(env.account().qrState(uuid)));

        HetQrLoginVerifyActivity v = Robolectric.buildActivity(HetQrLoginVerifyActivity.class,
                new Intent(env.app, HetQrLoginVerifyActivity.class).putExtra("uuid", uuid)).setup().get();
        v.findViewById(R.id.btn_qr_login).performClick();
        LoginEnv.await(v::isFinishing);
        assertEquals("login:10001", env.account().qrState(uuid));
        assertEquals(v.getString(R.string.het_qr_scan_login_verify_success), ShadowToast.getTextOfLatestToast());
    }
}
