/*
 * Tests the register and find-password screen for an account that already exists. verify() opens
 * the screen with an index extra and asks for a code. It waits until the server has filed a code
 * under the given purpose or a toast has appeared. Only when a code exists does it fill it in,
 * tick the guide box and press next. Registering a taken number yields no code, so the screen
 * sends the number back to login. Find-password leads on to SetPwdActivity, where the new
 * password's MD5 ends up on the server.
 */
package com.calsalio.hetloginuisdk;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetRegisterFindPwdActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Register of a taken number and find password, from the login screen's two links (index 1 and 3); a new account's register runs from the app's start (AccountTest). */
@RunWith(RobolectricTestRunner.class)
public class RegisterFindPwdTest {
    private LoginEnv env;

    @Before
    public void setUp() {
        env = new LoginEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** Types the account, has a code sent and enters it; returns the screen. */
    private HetRegisterFindPwdActivity verify(int index, String account, String purpose) {
        // The purpose passed alongside must be the one the server files codes under for this
        // index, or no code is ever found.
        HetRegisterFindPwdActivity a = AppEnv.build(HetRegisterFindPwdActivity.class,
                new Intent(env.app, HetRegisterFindPwdActivity.class).putExtra("index", index)).setup().get();
        ((EditText) a.findViewById(R.id.et_register_account)).setText(account);
        a.findViewById(R.id.tv_send_code).performClick();
        // Either outcome ends the wait: a filed code, or a toast such as the already-registered
        // message.
        LoginEnv.await(() -> env.account().code(purpose, account) != null || ShadowToast.shownToastCount() > 0);
        if (env.account().code(purpose, account) != null) {
            ((EditText) a.findViewById(R.id.et_very_code)).setText(env.account().code(purpose, account));
            ((CheckBox) a.findViewById(R.id.cb_user_guide)).setChecked(true);
            a.findViewById(R.id.btn_next).performClick();
            // The screen finishes once the code is accepted, after it has started the next screen.
            LoginEnv.await(a::isFinishing);
        }
        return a;
    }

    @Test
    public void registeredAccountGoesBackToLogin() {
        HetRegisterFindPwdActivity a = verify(1, "13800000001", "register");
        // No code was filed for the taken number, so verify returned right after the toast.
        LoginEnv.await(() -> "手机号13800000001已被注册".equals(ShadowToast.getTextOfLatestToast()));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(HetLoginActivity.class.getName(), login.getComponent().getClassName());
        // The number travels in the extra keyed by HetLoginActivity.TAG.
        assertEquals("13800000001", login.getStringExtra(HetLoginActivity.TAG));
    }

    @Test
    public void findPasswordSetsANewOne() {
        // verify must have finished the screen for next to find SetPwdActivity among its started
        // intents.
        SetPwdActivity set = LoginEnv.next(verify(3, "13800000001", "password"), SetPwdActivity.class);
        ((EditText) set.findViewById(R.id.et_password)).setText("new123");
        set.findViewById(R.id.btn_next).performClick();
        LoginEnv.await(() -> set.getString(R.string.login_find_pwd_success).equals(ShadowToast.getTextOfLatestToast()));

        // The account is looked up by phone number, and its password is the MD5 of what was typed.
        assertEquals(MD5.encrypt("new123"), env.cloud.state.account("13800000001").get("password").getAsString());
        // On success the screen opens login again and passes the number along.
        assertEquals("13800000001", shadowOf(set).getNextStartedActivity().getStringExtra(HetLoginActivity.TAG));
    }
}
