/*
 * Checks logout and the reload of the login state for user 10001. The logout test calls
 * LoginApi.logout from a bare activity and waits for the logout_success event on RxManage. It then
 * verifies that the token, the cached user, the database rows and the server's token entries are
 * gone. The restart test nulls the TokenManager and HetUserManager singletons by reflection, so
 * both must rebuild from what was stored.
 */
package com.calsalio.hetloginuisdk;

import android.app.Activity;

import cn.zalvivio.smart.AppEnv;
import com.activeandroid.query.Select;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.ACache;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logout from the settings screens, and the token and user kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class LogoutAndPersistenceTest {
    private LoginEnv env;

    @Before
    public void setUp() {
        env = new LoginEnv();
        env.loginAs("10001");
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void logoutClearsTokenAndUser() {
        AtomicReference<Object> posted = new AtomicReference<>();
        // The listener must be in place before logout is called, or the posted event would be
        // missed and the await would time out.
        RxManage.getInstance().register("logout_success", posted::set);
        Activity settings = AppEnv.build(Activity.class).setup().get();
        LoginApi.logout(settings);
        LoginEnv.await(() -> posted.get() != null);

        assertFalse(TokenManager.getInstance().isLogin());
        assertNull(HetUserManager.getInstance().getUserModel());
        // The user table in the ActiveAndroid database must be emptied too, not only the in-memory
        // model.
        assertTrue(new Select().from(HetUserInfoBean.class).execute().isEmpty());
        // No token on the server may still map to this user id.
        assertFalse(env.cloud.state.tokens.containsValue("10001"));
        RxManage.getInstance().unregister("logout_success");
    }

    @Test
    public void tokenAndUserOutliveARestart() {
        // Nulling the static instances mimics a process restart, so each getInstance must reload
        // from storage.
        LoginEnv.setStatic(TokenManager.class, "instance", null);
        LoginEnv.setStatic(HetUserManager.class, "mUserManger", null);
        assertTrue(TokenManager.getInstance().isLogin());
        assertEquals("Demo", HetUserManager.getInstance().getUserModel().getUserName());
        // without the file cache the database row answers
        ACache.get(env.app).remove("userModel");
        assertEquals("10001", HetUserManager.getInstance().getUserModel().getUserId());
    }
}
