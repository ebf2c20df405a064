package cn.zalvivio.smart;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvivio.smart.ui.activity.MainActivity;
import cn.zalvivio.smart.ui.widget.convenientbanner.ConvenientBanner;
import cn.zalvivio.smart.ui.activity.SplashActivity;
import cn.zalvivio.smart.ui.widget.refreshview.CHomeLoading;
import cn.zalvivio.smart.ui.widget.refreshview.ControlLoading;

import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.utils.permissions.PermissionsActivity;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.utils.FastClickUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import cloud.DeviceRoutes;
import cloud.TestCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start under Robolectric against the cloud stand-in (shared by the tests and StartApp). */
public final class AppEnv {
    /** The screens that the test built, oldest first. */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private AppEnv() {
    }

    /** A screen built as Robolectric builds it; its controller is kept, so that the test's end destroys it. */
    public static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        SCREENS.add(c);
        return c;
    }

    public static <T extends Activity> ActivityController<T> build(Class<T> cls) {
        return build(cls, null);
    }

    /** Stops and destroys a screen that build made, as a phone does once it has finished. */
    public static void destroy(Activity a) {
        SCREENS.stream().filter(c -> c.get() == a).findFirst().get().pause().stop().destroy();
    }

    /** Rebuilds a screen that build made, as a phone does when it is turned; returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turn(T a) {
        return (T) SCREENS.stream().filter(c -> c.get() == a).findFirst().get().recreate().get();
    }

    /**
     * At the test's end (TestSmartApplication.afterTest): every screen not yet destroyed is destroyed,
     * newest first, as a phone does after finish(), so that none of its timers posts into the next test.
     * MainActivity is left alive, as its onDestroy after finish() ends the process, but its window goes, so that no late
     * answer lays it out in the next test.
     */
    public static void closeScreens() {
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            Activity a = SCREENS.get(i).get();
            if (!(a instanceof MainActivity)) {
                SCREENS.get(i).close();
            } else if (a.getWindow().getDecorView().isAttachedToWindow()) {
                a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
            }
        }
        SCREENS.clear();
    }

    /** The cloud stand-in, a clean bus and no login. */
    public static CloudServer start() {
        CloudServer cloud = TestCloud.get();
        // event subscribers of an earlier test's screens
        setStatic(RxBus.class, "instance", null);
        setStatic(RxManage.class, "instance", null);
        setStatic(HetUserManager.class, "mUserManger", null);
        setStatic(FastClickUtils.class, "lastClickTime", 0L);
        TokenManager.getInstance().clearAuth();
        return cloud;
    }

    /** Logs userId in as the login screen does: a token the stand-in issued and the stored user. */
    public static HetUserInfoBean loginAs(CloudServer cloud, String userId) {
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(cloud.state.issueAuth(userId), AuthModel.class));
        HetUserInfoBean user = new Gson().fromJson(cloud.state.accounts.get(userId), HetUserInfoBean.class);
        HetUserManager.getInstance().setUserModel(user);
        return user;
    }

    /**
     * A new stand-in user with one device of each product, as {productId, onlineStatus, run field, value}
     * rows; returns the user id.
     */
    public static String userWithDevices(CloudServer cloud, Object[]... devices) {
        String uid = "app" + cloud.state.nextId();
        JsonObject account = new JsonObject();
        account.addProperty("userId", uid);
        account.addProperty("userName", "User " + uid);
        cloud.state.accounts.put(uid, account);
        String token = cloud.state.issueAuth(uid).get("accessToken").getAsString();
        DeviceRoutes routes = (DeviceRoutes) cloud.state.parts.get("device");
        for (Object[] d : devices) {
            JsonObject bean = new JsonObject();
            String id = uid + "-" + d[0];
            bean.addProperty("deviceId", id);
            bean.addProperty("deviceName", "Device " + d[0]);
            bean.addProperty("productId", (Integer) d[0]);
            bean.addProperty("onlineStatus", (Integer) d[1]);
            bean.addProperty("share", 2);
            cloud.state.devices(uid).add(bean);
            // the device side starts with its first data request
            get(cloud.url() + "/v1/device/config/get?deviceId=" + id + "&accessToken=" + token);
            routes.data(id, "run").addProperty((String) d[2], (Integer) d[3]);
        }
        return uid;
    }

    private static void get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the permission prompt that from opened: all granted or all denied. */
    public static void answerPrompt(Activity from, boolean grant) {
        Intent prompt = shadowOf(from).getNextStartedActivity();
        assertNotNull("no permission prompt", prompt);
        assertEquals(PermissionsActivity.class.getName(), prompt.getComponent().getClassName());
        PermissionsActivity activity = build(PermissionsActivity.class, prompt).setup().get();
        shadowOf(activity).getNextStartedActivity(); // the system's prompt
        String[] asked = prompt.getStringArrayExtra("permissions");
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        activity.onRequestPermissionsResult(42, asked, results);
        idle();
    }

    /** The launcher screen through its permission prompt (granted, when asked) and its 2 s fade to the main screen. */
    public static MainActivity startMain() {
        SplashActivity splash = build(SplashActivity.class).setup().get();
        if (splash.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            answerPrompt(splash, true);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity main = next(splash, MainActivity.class);
        awaitLoadingClosed();
        return main;
    }

    /** Until no loading spinner shows: its timer ticks on a thread of its own, into the next test if left running. */
    public static void awaitLoadingClosed() {
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && (d instanceof CHomeLoading || d instanceof ControlLoading)));
    }

    /** The screen that a started next, created from that intent. */
    public static <T extends Activity> T next(Activity a, Class<T> cls) {
        Intent i = nextIntent(a, cls);
        return build(cls, i).setup().get();
    }

    /** The next screen started (the permission prompt skipped); it must be cls. */
    public static Intent nextIntent(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && (i.getComponent() == null || PermissionsActivity.class.getName().equals(i.getComponent().getClassName()))) {
            i = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull("no next screen", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going with the wall clock, until cond holds (at most 5 s). */
    public static void await(BooleanSupplier cond) {
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** Pages of the banner under root (0 before its ads came). */
    public static int bannerPages(View root) {
        ConvenientBanner banner = (ConvenientBanner) root.findViewById(R.id.find_banner);
        PagerAdapter pages = banner == null ? null : ((ViewPager) banner.getChildAt(0)).getAdapter();
        return pages == null ? 0 : pages.getCount();
    }

    /** The shown texts under root, "id: text" (id "-" when the view has none). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
            out.add(id + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
