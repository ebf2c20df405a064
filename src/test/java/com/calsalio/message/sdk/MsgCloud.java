package com.calsalio.message.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the cloud stand-in on a free port, the app's network pointed at it and the seed
 * user 10001 logged in with a token the stand-in issued.
 */
public class MsgCloud {
    public static final String USER = "10001";
    public final CloudServer server = CloudServer.start(0);

    public MsgCloud() {
        AppGlobalHost.setHostHttp(server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives no native library dir, which Fresco's SoLoader reads
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.init(app);
        JsonObject auth = server.state.issueAuth(USER);
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(auth, AuthModel.class));
    }

    /** The user's stored messages of one type, newest first. */
    @SuppressWarnings("unchecked")
    public List<JsonObject> messages(int type) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> all = ((Map<String, List<JsonObject>>) server.state.parts.get("message")).get(USER);
        for (JsonObject m : new ArrayList<>(all)) {
            if (m.get("messageType").getAsInt() == type) out.add(m);
        }
        return out;
    }

    /**
     * Starts a message list screen and runs it until both answers for its first page are shown:
     * it asks twice as it resumes (refreshList and setRefreshing's onRefresh), and an answer that
     * comes in late would put back rows the test has changed since.
     */
    public static <T extends Activity> T openList(Class<T> cls, int listId) {
        ActivityController<T> c = AppEnv.build(cls).create();
        AtomicInteger shown = new AtomicInteger();
        ((RecyclerView) c.get().findViewById(listId)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        shown.incrementAndGet();
                    }
                });
        c.start().postCreate(null).resume().visible();
        waitFor(() -> shown.get() == 2);
        return c.get();
    }

    /** Runs the main looper until done holds (at most 5 s). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.nanoTime() + 5_000_000_000L;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The data rows a list shows now, top first (laid out at 1080x1920). */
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
}
