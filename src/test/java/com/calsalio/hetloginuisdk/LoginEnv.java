package com.calsalio.hetloginuisdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppSqliteDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.utils.FastClickUtils;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cloud.AccountRoutes;
import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app start as far as the account part needs it, against the cloud stand-in. */
final class LoginEnv {
    final CloudServer cloud;
    final Application app;

    LoginEnv() {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudServer.start(0);
        AppGlobalHost.setHostHttp(cloud.url());
        // singletons of an earlier test hold that test's application
        setStatic(HetUserManager.class, "mUserManger", null);
        setStatic(FastClickUtils.class, "lastClickTime", 0L);
        // SoLoader (Fresco) needs a native library dir, which Robolectric leaves unset
        if (app.getApplicationInfo().nativeLibraryDir == null) {
            app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        }
        AppDelegate.init(app);
        HetLoginSDKDelegate.init(app);
        AppDelegate.initActiveAndroid(app);
        TokenManager.getInstance().clearAuth();
    }

    void stop() {
        cloud.stop();
        AppSqliteDelegate.onTerminate();
    }

    AccountRoutes account() {
        return (AccountRoutes) cloud.state.parts.get("account");
    }

    /** Logs userId in as a phone login does: a token the stand-in issued and the stored user. */
    HetUserInfoBean loginAs(String userId) {
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(cloud.state.issueAuth(userId), AuthModel.class));
        HetUserInfoBean user = new Gson().fromJson(cloud.state.accounts.get(userId), HetUserInfoBean.class);
        user.setType("3");
        HetUserManager.getInstance().setUserModel(user);
        return user;
    }

    /** The activity that a started for its next screen, created from that intent. */
    static <T extends Activity> T next(Activity a, Class<T> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue("no next screen", i != null);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return AppEnv.build(cls, i).setup().get();
    }

    /** The first view under root showing text. */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = byText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until cond holds (at most 5 s). */
    static void await(BooleanSupplier cond) {
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", cond.getAsBoolean());
    }

    static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
