package com.calsalio.hetsettingsdk;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppSqliteDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.HetLoginSDKDelegate;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import cloud.TestCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the shared cloud stand-in, the account SDK started as the app starts it, and a new
 * user (with a phone number) logged in with a token the stand-in issued.
 */
public class SettingsEnv {
    public final CloudServer server = TestCloud.get();
    public final Application app = RuntimeEnvironment.getApplication();
    public final String user;

    public SettingsEnv() {
        // Robolectric gives no native library dir, which Fresco's SoLoader reads
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        // the user manager of an earlier test holds that test's application
        try {
            Field f = HetUserManager.class.getDeclaredField("mUserManger");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppDelegate.init(app);
        HetLoginSDKDelegate.init(app);
        AppDelegate.initActiveAndroid(app);
        user = account("Ann");
        login(user);
    }

    public void stop() {
        AppSqliteDelegate.onTerminate();
    }

    /** A new account named name, with a phone number of its own; its userId. */
    public String account(String name) {
        long n = server.state.nextId();
        JsonObject a = new JsonObject();
        a.addProperty("userId", "st" + n);
        a.addProperty("phone", String.format("137%08d", n));
        a.addProperty("userName", name);
        a.addProperty("avatar", "");
        a.addProperty("sex", "2");
        a.addProperty("city", "Shenzhen");
        server.state.accounts.put("st" + n, a);
        return "st" + n;
    }

    public String phone(String userId) {
        return server.state.accounts.get(userId).get("phone").getAsString();
    }

    /** Logs userId in: a token of the stand-in and the stored user. */
    public void login(String userId) {
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(server.state.issueAuth(userId), AuthModel.class));
        HetUserManager.getInstance().setUserModel(new Gson().fromJson(server.state.accounts.get(userId), HetUserInfoBean.class));
    }

    /** A shoe cabinet in userId's device list (share 2 own, 1 shared with that user). */
    public JsonObject cabinet(String userId, String deviceId, String name, int share) {
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", deviceId);
        d.addProperty("deviceName", name);
        d.addProperty("productId", 2347);
        d.addProperty("productName", "Smart shoe cabinet");
        d.addProperty("productIcon", "");
        d.addProperty("share", share);
        server.state.devices(userId).add(d);
        return d;
    }

    /** The screen that the last start asked for, created from its intent. */
    public <T extends android.app.Activity> ActivityController<T> next(Class<T> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppEnv.build(expected, next).setup();
    }

    /** Like next, for a list screen: made by openList. */
    public <T extends android.app.Activity> T nextList(Class<T> expected, int listId) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return openList(AppEnv.build(expected, next), listId);
    }

    /**
     * Makes c's list screen and runs it until both answers for its first page are shown: it asks
     * twice as it resumes (its own request and setRefreshing's onRefresh), and an answer that comes
     * in late would put back rows the test has changed since.
     */
    public static <T extends android.app.Activity> T openList(ActivityController<T> c, int listId) {
        c.create();
        AtomicInteger shown = new AtomicInteger();
        ((RecyclerView) c.get().findViewById(listId)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        shown.incrementAndGet();
                    }
                });
        c.start().postCreate(null).resume().visible();
        await(() -> shown.get() == 2);
        return c.get();
    }

    /** The start for a result that a made of the screen expected (earlier starts are skipped). */
    public ShadowActivity.IntentForResult forResult(android.app.Activity a, Class<?> expected) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(a).getNextStartedActivityForResult();
            assertNotNull("no screen started for a result", next);
        } while (!expected.getName().equals(next.intent.getComponent().getClassName()));
        return next;
    }

    /** Runs the main looper until done holds (at most 5 s). */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The data rows a list shows now, top first (laid out at 1080x4000). */
    public static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildViewHolder(rv.getChildAt(i)) instanceof HelperRecyclerViewHolder) rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first view under root showing text, or null. */
    public static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Presses confirm on the dialog shown last. */
    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
    }
}
