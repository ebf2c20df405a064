/*
 * Drives HetLoginActivity with no one logged in. Each test opens a fresh screen, and login() types
 * the account and password and clicks the button. The test then waits on a toast or the
 * login_success event. A good login must leave a token, a user of type "3", and the typed account
 * in shared preferences. Bad credentials keep the screen open with the server's message, and
 * malformed input is rejected before any login request is made.
 */
package com.calsalio.hetloginuisdk;

import android.content.Intent;
import android.widget.EditText;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The login screen as the device tab's "add device" opens it while logged out. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private LoginEnv env;

    @Before
    public void setUp() {
        // No loginAs here: LoginEnv clears the token, so each test starts logged out.
        env = new LoginEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private HetLoginActivity open() {
        return AppEnv.build(HetLoginActivity.class, new Intent(env.app, HetLoginActivity.class)).setup().get();
    }

    /**
     * Both fields are set on every call, so a second call on the same screen replaces the earlier
     * values.
     */
    private void login(HetLoginActivity a, String account, String password) {
        ((EditText) a.findViewById(R.id.edt_input_phone_login)).setText(account);
        ((EditText) a.findViewById(R.id.edt_input_pass_login)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void goodPasswordLogsInAndKeepsTheUser() {
        AtomicReference<Object> posted = new AtomicReference<>();
        // Registered before the click so the post cannot be missed.
        RxManage.getInstance().register("login_success", posted::set);
        HetLoginActivity a = open();
        login(a, "13800000001", "test1234");
        LoginEnv.await(() -> posted.get() != null);

        assertTrue(TokenManager.getInstance().isLogin());
        HetUserInfoBean user = HetUserManager.getInstance().getUserModel();
        assertEquals("10001", user.getUserId());
        // The stored user carries the same type that LoginEnv.loginAs sets for a phone login.
        assertEquals("3", user.getType());
        assertEquals("13800000001", SharePreferencesUtil.getString(env.app, "loginAccount"));
        assertEquals(a.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        RxManage.getInstance().unregister("login_success");
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        HetLoginActivity a = open();
        login(a, "13800000001", "wrong123");
        // The text comes from the string resource named after the server's error code, and no
        // token may result.
        LoginEnv.await(() -> a.getString(R.string.login_error_code_100021500).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TokenManager.getInstance().isLogin());
        assertFalse(a.isFinishing());
    }

    @Test
    public void unknownAccountIsNamedInTheMessage() {
        HetLoginActivity a = open();
        login(a, "13900000009", "abc123");
        // The expected toast embeds the typed number, so only a message built for this account
        // matches.
        LoginEnv.await(() -> "手机号13900000009未注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void malformedAccountOrPasswordIsRefusedOnTheScreen() {
        HetLoginActivity a = open();
        // Seven digits fail the account check. The second call then fails only on the underscore
        // in the password.
        login(a, "1380000", "test1234");
        LoginEnv.await(() -> a.getString(R.string.login_account_format_error).equals(ShadowToast.getTextOfLatestToast()));
        login(a, "13800000001", "test_1234");
        LoginEnv.await(() -> a.getString(R.string.login_pwd_format_error).equals(ShadowToast.getTextOfLatestToast()));
        // No request to the login path reached the server for either attempt.
        assertTrue(env.cloud.requests.stream().noneMatch(r -> r.path.equals("/v1/account/login")));
    }
}
