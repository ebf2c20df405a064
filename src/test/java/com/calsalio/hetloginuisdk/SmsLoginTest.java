package com.calsalio.hetloginuisdk;

import android.content.Intent;
import android.widget.EditText;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.MD5;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.activity.SetSmsPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 SMS-code login (its preference on) and J10 setting a password after it. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    private static final String PHONE = "13800000002";
    private LoginEnv env;

    @Before
    public void setUp() {
        env = new LoginEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void codeLoginOfAnAccountWithoutPasswordAsksForOne() {
        SharePreferencesUtil.putBoolean(env.app, "userAccountAndSmsCode", true);
        HetLoginActivity a = Robolectric.buildActivity(HetLoginActivity.class,
                new Intent(env.app, HetLoginActivity.class)).setup().get();
        a.findViewById(R.id.tv_title_sms_login).performClick();
        ((EditText) a.findViewById(R.id.et_sms_register_account)).setText(PHONE);
        a.findViewById(R.id.tv_sms_send_code).performClick();
        LoginEnv.await(() -> env.account().code("sms", PHONE) != null);
        ((EditText) a.findViewById(R.id.et_sms_very_code)).setText(env.account().code("sms", PHONE));
        a.findViewById(R.id.btn_login).performClick();
        LoginEnv.await(a::isFinishing);

        assertTrue(TokenManager.getInstance().isLogin());
        assertEquals("5", HetUserManager.getInstance().getUserModel().getType());
        assertEquals(SetSmsPwdActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordAfterCodeLoginIsSet() {
        env.loginAs("10002");
        SharePreferencesUtil.putString(env.app, "loginAccount", PHONE);
        AtomicReference<Object> posted = new AtomicReference<>();
        RxManage.getInstance().register("login_success", posted::set);
        SetSmsPwdActivity a = Robolectric.buildActivity(SetSmsPwdActivity.class,
                new Intent(env.app, SetSmsPwdActivity.class).putExtra("isSetFinish", true)).setup().get();
        EditText pwd = a.findViewById(R.id.change_pwd_newpwd);
        pwd.setText("123456");
        a.findViewById(R.id.change_pwd_submit).performClick();
        assertEquals(a.getString(R.string.login_static_pwd_format), ShadowToast.getTextOfLatestToast());

        pwd.setText("abc123");
        a.findViewById(R.id.change_pwd_submit).performClick();
        LoginEnv.await(a::isFinishing);
        assertEquals(MD5.encrypt("abc123"), env.cloud.state.accounts.get("10002").get("password").getAsString());
        assertTrue(posted.get() != null);
        RxManage.getInstance().unregister("login_success");
    }
}
