/*
 * Exercises the account-safety screens for user 10001, logged in through LoginEnv. openSafe waits
 * for the masked phone and the name to load before any test touches the screen. The email-change
 * test walks three screens in order: a password check, then the bind screen with a code read from
 * the server's AccountRoutes, then back to account safety. It then checks the stored email, the
 * MD5 password sent with the bind request, and the next activity. The password-change test shows a
 * wrong current password producing an inline error, then a correct one updating the stored hash.
 */
package com.calsalio.hetloginuisdk;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.utils.MD5;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginuisdk.ui.activity.BindAccountActivity;
import com.calsalio.hetloginuisdk.ui.activity.ChangePwdActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetAccountSafeActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetPwdActivity;
import com.calsalio.ui.sdk.ItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and security, changing the bound email, and changing the password (user 10001). */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    /**
     * Rebuilt for each test in setUp, because LoginEnv resets static singletons and starts a new
     * server.
     */
    private LoginEnv env;

    @Before
    public void setUp() {
        env = new LoginEnv();
        // User 10001 must exist in the server's accounts, since every assertion below reads that
        // entry.
        env.loginAs("10001");
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private HetAccountSafeActivity openSafe() {
        HetAccountSafeActivity a = AppEnv.build(HetAccountSafeActivity.class,
                new Intent(env.app, HetAccountSafeActivity.class)).setup().get();
        ItemView mobile = a.findViewById(R.id.account_safe_mobile);
        // Both values arrive asynchronously. Waiting for both ensures the user info has loaded
        // before a caller clicks.
        LoginEnv.await(() -> "138****0001".equals(mobile.getRightText())
                && "Demo".equals(((ItemView) a.findViewById(R.id.account_name)).getRightText()));
        return a;
    }

    @Test
    public void safeScreenShowsTheBoundAccounts() {
        HetAccountSafeActivity a = openSafe();
        assertEquals("demo@example.com", ((ItemView) a.findViewById(R.id.accountsafe_email)).getRightText());
        assertEquals(a.getString(R.string.login_title_change_password),
                ((ItemView) a.findViewById(R.id.accountsafe_changepwd)).getLeftText());
        // The safe screen records the bound state in shared preferences as well as on screen.
        assertTrue(SharePreferencesUtil.getBoolean(env.app, "is_bind_mobile"));
        assertTrue(SharePreferencesUtil.getBoolean(env.app, "is_bind_email"));
    }

    @Test
    public void boundEmailIsChangedAfterPasswordAndCode() {
        HetAccountSafeActivity safe = openSafe();
        safe.findViewById(R.id.accountsafe_email).performClick();
        // The email row first asks for the current password. LoginEnv.next fails if any other
        // screen was started.
        SetPwdActivity check = LoginEnv.next(safe, SetPwdActivity.class);
        ((EditText) check.findViewById(R.id.et_password)).setText("test1234");
        check.findViewById(R.id.btn_next).performClick();
        // The check screen finishes only after the password is accepted, so the next intent is
        // read after that.
        LoginEnv.await(check::isFinishing);

        BindAccountActivity bind = LoginEnv.next(check, BindAccountActivity.class);
        String email = "new@example.com";
        ((EditText) bind.findViewById(R.id.et_bind_account)).setText(email);
        bind.findViewById(R.id.tv_send_code).performClick();
        // Codes are filed by purpose and account. This key must match what the bind screen
        // requests, or the await below times out.
        String purpose = "bind:10001";
        LoginEnv.await(() -> env.account().code(purpose, email) != null);
        ((EditText) bind.findViewById(R.id.et_very_code)).setText(env.account().code(purpose, email));
        bind.findViewById(R.id.btn_next).performClick();
        LoginEnv.await(() -> bind.getString(R.string.login_opreate_success).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(email, env.cloud.state.accounts.get("10001").get("email").getAsString());
        // the password checked before goes along, as the app stored it (MD5), and stays the account's
        assertEquals(MD5.encrypt("test1234"), env.cloud.state.accounts.get("10001").get("password").getAsString());
        // requests can be written from the server's threads, so the list is locked while it is
        // streamed.
        synchronized (env.cloud.requests) {
            assertTrue(env.cloud.requests.stream().anyMatch(r -> r.path.equals("/v1/account/bind/setAccount")
                    && MD5.encrypt("test1234").equals(r.param("password"))));
        }
        // On success the bind screen returns to account safety.
        assertEquals(HetAccountSafeActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangeNeedsTheCurrentOne() {
        ChangePwdActivity a = AppEnv.build(ChangePwdActivity.class,
                new Intent(env.app, ChangePwdActivity.class)).setup().get();
        EditText old = a.findViewById(R.id.change_pwd_older);
        ((EditText) a.findViewById(R.id.change_pwd_newpwd)).setText("abc123");
        // The wrong current password goes first, then the correct one is retried on the same
        // screen.
        old.setText("bad123");
        a.findViewById(R.id.change_pwd_submit).performClick();
        TextView result = a.findViewById(R.id.change_pwd_result);
        // The error appears in an inline TextView rather than a toast, and the screen stays open.
        LoginEnv.await(() -> result.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.login_error_code_100021500), result.getText().toString());

        // Only the old-password field changes; the new password typed above is still in place.
        old.setText("test1234");
        a.findViewById(R.id.change_pwd_submit).performClick();
        LoginEnv.await(a::isFinishing);
        assertEquals(MD5.encrypt("abc123"), env.cloud.state.accounts.get("10001").get("password").getAsString());
    }
}
