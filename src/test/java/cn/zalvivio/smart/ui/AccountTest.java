package cn.zalvivio.smart.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zbar.ZBarView;
import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.activity.MainActivity;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetQrLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetQrLoginVerifyActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetRegisterFindPwdActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetPersonalInfoActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetPwdActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetSmsPwdActivity;
import com.calsalio.hetloginuisdk.utils.FastClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import cloud.AccountRoutes;
import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from the app's start, logged out: the login screen as the my tab's header opens
 * it, with the login SDK configured by the app (SMS tab, third-party row, phone accounts).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set by loginScreen or by qrLoginFromItsPublicCall; account() reads it, so it works only
     * after one of them has run.
     */
    private CloudServer cloud;
    private MainActivity main;

    /**
     * The idle between the tab tap and the header tap lets the tab switch run first. The two
     * isShown checks fail the test early if the SMS tab or the third-party row is missing.
     */
    private HetLoginActivity loginScreen() {
        cloud = AppEnv.start();
        main = AppEnv.startMain();
        main.findViewById(R.id.rb_my).performClick();
        AppEnv.idle();
        main.findViewById(R.id.my_header).performClick();
        HetLoginActivity login = AppEnv.next(main, HetLoginActivity.class);
        assertTrue(login.findViewById(R.id.tv_title_sms_login).isShown());
        assertTrue(login.findViewById(R.id.rl_third_login).isShown());
        return login;
    }

    /**
     * The part under the "account" key is cast to AccountRoutes; any other type there fails with a
     * ClassCastException.
     */
    private AccountRoutes account() {
        return (AccountRoutes) cloud.state.parts.get("account");
    }

    /**
     * Sets the text directly, with no key events; the id must name an EditText, or the cast fails.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A second passes (the screens' fast-tap guards read the wall clock): the next tap goes through. */
    private static void pause() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked, so tests need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void smsCodeLoginOfAPhoneWithoutPasswordThenSetsOne() {
        HetLoginActivity a = loginScreen();
        a.findViewById(R.id.tv_title_sms_login).performClick();
        type(a, R.id.et_sms_register_account, "13800000002");
        a.findViewById(R.id.tv_sms_send_code).performClick();
        AppEnv.await(() -> account().code("sms", "13800000002") != null);
        // The "x" prefix makes the code wrong on purpose, so the first login must end in the error
        // toast with no token.
        type(a, R.id.et_sms_very_code, "x" + account().code("sms", "13800000002"));
        a.findViewById(R.id.btn_login).performClick();
        AppEnv.await(() -> "verification code error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TokenManager.getInstance().isLogin());

        type(a, R.id.et_sms_very_code, account().code("sms", "13800000002"));
        // Without this second, the fast-tap guard would drop the retry tap that follows the first
        // login tap.
        pause();
        a.findViewById(R.id.btn_login).performClick();
        AppEnv.await(a::isFinishing);
        assertEquals("10002", HetUserManager.getInstance().getUserModel().getUserId());
        assertEquals("5", HetUserManager.getInstance().getUserModel().getType());

        AtomicInteger posted = new AtomicInteger();
        // Registered before the password screen is taken, so any login_success post from that
        // screen is counted.
        RxManage.getInstance().register("login_success", o -> posted.incrementAndGet());
        SetSmsPwdActivity set = AppEnv.next(a, SetSmsPwdActivity.class);
        type(set, R.id.change_pwd_newpwd, "123456");
        set.findViewById(R.id.change_pwd_submit).performClick();
        // Checked right after the tap with no await: the format rule rejects "123456" on the
        // screen itself, before any request.
        assertEquals(set.getString(R.string.login_static_pwd_format), ShadowToast.getTextOfLatestToast());
        type(set, R.id.change_pwd_newpwd, "abc123");
        set.findViewById(R.id.change_pwd_submit).performClick();
        AppEnv.await(() -> posted.get() > 0);
        assertEquals(MD5.encrypt("abc123"), cloud.state.accounts.get("10002").get("password").getAsString());
        // the finished screen's destroy does not tell of the login a second time
        AppEnv.destroy(set);
        // Runs whatever the destroy posted to the main looper before the count is read, so a
        // second post would show as 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted.get());
    }

    @Test
    public void registerAndProfileLeadBackToTheMainScreen() {
        HetLoginActivity login = loginScreen();
        String phone = String.format("139%08d", cloud.state.nextId());
        login.findViewById(R.id.tv_register).performClick();
        HetRegisterFindPwdActivity reg = AppEnv.next(login, HetRegisterFindPwdActivity.class);
        type(reg, R.id.et_register_account, phone);
        reg.findViewById(R.id.tv_send_code).performClick();
        AppEnv.await(() -> account().code("register", phone) != null);
        type(reg, R.id.et_very_code, account().code("register", phone));
        ((CheckBox) reg.findViewById(R.id.cb_user_guide)).setChecked(true);
        reg.findViewById(R.id.btn_next).performClick();
        AppEnv.await(reg::isFinishing);

        SetPwdActivity pwd = AppEnv.next(reg, SetPwdActivity.class);
        type(pwd, R.id.et_password, "abc123");
        pwd.findViewById(R.id.btn_next).performClick();
        // The password screen is not awaited to finish; the test waits for it to start its next
        // screen.
        AppEnv.await(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        SetPersonalInfoActivity info = AppEnv.next(pwd, SetPersonalInfoActivity.class);
        type(info, R.id.et_nickName, "Newbie");
        info.findViewById(R.id.btn_finish).performClick();
        AppEnv.await(info::isFinishing);
        assertEquals("Newbie", cloud.state.account(phone).get("userName").getAsString());

        // the main screen (singleTask) comes back with the screens above it cleared
        Intent back = shadowOf(info).getNextStartedActivity();
        // The intent is implicit; the assertions below show it clears the top and resolves through
        // the manifest to MainActivity.
        assertEquals("HetLoginMainAction", back.getAction());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(MainActivity.class.getName(),
                main.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // Awaited because the main screen's name text changes only after it reloads the new user.
        AppEnv.await(() -> "Newbie".equals(((TextView) main.findViewById(R.id.my_name)).getText().toString()));
    }

    @Test
    public void aFastTapAfterAWrongPasswordLeavesTheButtonUsable() {
        HetLoginActivity a = loginScreen();
        type(a, R.id.edt_input_phone_login, "13800000001");
        type(a, R.id.edt_input_pass_login, "wrong123");
        a.findViewById(R.id.btn_login).performClick();
        // Awaits the toast built from the error-code string resource, which shows the wrong
        // password was refused.
        AppEnv.await(() -> a.getString(R.string.login_error_code_100021500).equals(ShadowToast.getTextOfLatestToast()));

        // fixed, then two fast taps within a second of the wrong try: both dropped, the button still usable
        // (the wrong try's tap is put at now: its answer may take longer than that second to come)
        type(a, R.id.edt_input_pass_login, "test1234");
        AppEnv.setStatic(FastClickUtils.class, "lastClickTime", System.currentTimeMillis());
        a.findViewById(R.id.btn_login).performClick();
        a.findViewById(R.id.btn_login).performClick();
        // After the dropped taps the button must still take clicks, or the next tap could not log
        // in.
        assertTrue(a.findViewById(R.id.btn_login).isClickable());
        pause();
        // A second later the third tap goes through and logs in with the corrected password as
        // user 10001.
        a.findViewById(R.id.btn_login).performClick();
        AppEnv.await(a::isFinishing);
        assertEquals("10001", HetUserManager.getInstance().getUserModel().getUserId());
    }

    @Test
    public void firstWeiboLoginIsBoundAndAsksForTheProfile() {
        HetLoginActivity a = loginScreen();
        a.findViewById(R.id.iv_third_wb).performClick();
        // Awaits both a token and a started screen, since the token can be set before the next
        // screen is started.
        AppEnv.await(() -> TokenManager.getInstance().isLogin() && shadowOf(a).peekNextStartedActivity() != null);

        assertEquals("2", HetUserManager.getInstance().getUserModel().getType());
        assertTrue(HetUserManager.getInstance().getUserModel().getUserName().startsWith("weibo_"));
        // Fails unless the next started screen is the profile screen.
        AppEnv.next(a, SetPersonalInfoActivity.class);
    }

    @Test
    public void weChatIsNotInstalledAndQqLogsIn() {
        HetLoginActivity a = loginScreen();
        a.findViewById(R.id.iv_third_wx).performClick();
        // This toast is awaited with no token set afterwards.
        AppEnv.await(() -> "系统检测到您未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TokenManager.getInstance().isLogin());

        // Without the pause, the fast-tap guard would drop the QQ tap that comes right after the
        // WeChat tap.
        pause();
        a.findViewById(R.id.iv_third_qq).performClick();
        AppEnv.await(() -> TokenManager.getInstance().isLogin() && shadowOf(a).peekNextStartedActivity() != null);
        // A QQ login has type "3"; like Weibo, it then asks for the profile.
        assertEquals("3", HetUserManager.getInstance().getUserModel().getType());
        AppEnv.next(a, SetPersonalInfoActivity.class);
    }

    @Test
    public void qrLoginFromItsPublicCall() {
        cloud = AppEnv.start();
        // Logged in before the main screen starts, so the scan screen acts for user 10001.
        AppEnv.loginAs(cloud, "10001");
        main = AppEnv.startMain();
        // Camera permission is granted before the scan screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String uuid = account().newQrLogin();

        // a code naming another host
        HetQrLoginActivity.startHetQrLoginActivity(main);
        HetQrLoginActivity scan = AppEnv.next(main, HetQrLoginActivity.class);
        assertTrue(((ZBarView) scan.findViewById(R.id.zbarview)).scan("https://192.0.2.7:8090/qrlogin/" + uuid));
        AppEnv.await(scan::isFinishing);
        assertEquals(scan.getString(R.string.het_qr_scan_net_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", account().qrState(uuid));

        // a code naming this server
        HetQrLoginActivity.startHetQrLoginActivity(main);
        HetQrLoginActivity scan2 = AppEnv.next(main, HetQrLoginActivity.class);
        assertTrue(((ZBarView) scan2.findViewById(R.id.zbarview)).scan(cloud.url() + "/qrlogin/" + uuid));
        AppEnv.await(() -> shadowOf(scan2).peekNextStartedActivity() != null);
        assertEquals("scanned:10001", account().qrState(uuid));
        HetQrLoginVerifyActivity verify = AppEnv.next(scan2, HetQrLoginVerifyActivity.class);
        verify.findViewById(R.id.btn_qr_login).performClick();
        AppEnv.await(verify::isFinishing);
        assertEquals("login:10001", account().qrState(uuid));
        assertEquals(verify.getString(R.string.het_qr_scan_login_verify_success), ShadowToast.getTextOfLatestToast());
    }
}
