package com.calsalio.hetloginuisdk;

import android.app.Application;
import android.os.Looper;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppSqliteDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.utils.FastClickUtils;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cloud.AccountRoutes;
import cloud.CloudServer;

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

    /** Logs userId in with a token the stand-in issued. */
    void loginAs(String userId) {
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(cloud.state.issueAuth(userId), AuthModel.class));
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

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
