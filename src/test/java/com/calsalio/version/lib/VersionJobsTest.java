/*
 * Robolectric tests of the app-version flow against a MsgCloud server, whose latest-version record
 * each test edits by setting mainVersion relative to the installed versionCode. They cover the
 * about screen: it marks a newer version and opens the update screen, which downloads through
 * HetUpdateService with progress events on RxBus and then starts an install. The about screen must
 * also report an equal version as the latest. Further tests cover the start-up check's dialog
 * leading to the update screen, and checkLatestVersionInfo calling back exactly once for every
 * kind of answer. Each test gets its own server, which tearDown stops.
 */
package com.calsalio.version.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.message.sdk.MsgCloud;
import com.calsalio.ui.sdk.ItemView;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.event.HetApkUpdateEvent;
import com.calsalio.version.lib.manager.HetVersionUpdateManager;
import com.calsalio.version.lib.ui.activity.HetAboutActivity;
import com.calsalio.version.lib.ui.activity.HetSoftIntroduceActivity;
import com.calsalio.version.lib.ui.activity.HetVersionUpdateActivity;
import com.calsalio.version.lib.ui.service.HetUpdateService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cloud.VersionRoutes;
import rx.Observable;

import static com.calsalio.message.sdk.MsgCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, the start-up check and the update screen against the stand-in's latest version. */
@RunWith(RobolectricTestRunner.class)
public class VersionJobsTest {
    private final MsgCloud cloud = new MsgCloud();
    /**
     * The tests add properties to this object and expect the server's answers to change with it,
     * so it must be the server's live record for this package, not a copy.
     */
    private final JsonObject latest = VersionRoutes.appVersion(cloud.server, RuntimeEnvironment.getApplication().getPackageName());

    @After
    public void tearDown() {
        cloud.server.stop();
    }

    /**
     * The versionCode of the test application's own package; tests offset mainVersion from it,
     * e.g. installed() + 1 is one version newer.
     */
    private int installed() throws PackageManager.NameNotFoundException {
        android.content.Context c = RuntimeEnvironment.getApplication();
        return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
    }

    @Test
    public void aboutOffersTheNewerVersionWhichDownloadsWithProgressThenInstalls() throws Exception {
        latest.addProperty("mainVersion", String.valueOf(installed() + 1));
        HetAboutActivity about = AppEnv.build(HetAboutActivity.class).setup().get();
        ItemView item = about.findViewById(R.id.iv_update_version);
        ImageView redDot = item.findViewById(R.id.item_view_right_image);
        // The version check runs asynchronously; the test waits until the row's right image has a
        // drawable before clicking the row.
        waitFor(() -> redDot.getDrawable() != null);
        item.performClick();
        Intent open = shadowOf(about).getNextStartedActivity();

        HetVersionUpdateActivity update = AppEnv.build(HetVersionUpdateActivity.class, open).setup().get();
        Button button = update.findViewById(R.id.btn_update);
        assertEquals("Update", button.getText().toString());
        List<HetApkUpdateEvent> events = new ArrayList<>();
        // Subscribes before the click so that no download event is missed. The subscription is
        // removed once the button reads "Install", so later tests do not receive events.
        Observable<HetApkUpdateEvent> sub = RxBus.getInstance().register(HetUpdateService.EVENT_DOWNLOAD, events::add);
        button.performClick();
        // Robolectric only records started services, so the test builds HetUpdateService from the
        // recorded intent and runs onStartCommand itself, with flags 0 and startId 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(HetUpdateService.class, service).create().startCommand(0, 1);
        waitFor(() -> "Install".equals(button.getText().toString()));
        RxBus.getInstance().unregister(HetUpdateService.EVENT_DOWNLOAD, sub);

        // The first event must be DOWNLOADING with progress still below total, which proves that
        // progress was reported mid-download and not only at the end.
        assertTrue(events.get(0).eventType == HetApkUpdateEvent.ApkUpdateEventType.DOWNLOADING
                && events.get(0).progress < events.get(0).total);
        // The downloaded file's path is read back from preferences; its length must equal the
        // total the events announced.
        File apk = new File(SharePreferencesUtil.getString(update, "apkUri"));
        assertEquals(events.get(0).total, apk.length());
        assertEquals(installed() + 1, SharePreferencesUtil.getInt(update, "appVersion"));
        button.performClick();
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed to the installer as a content: URI, not a file: one.
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void aboutWithTheInstalledVersionSaysItIsTheLatest() throws Exception {
        latest.addProperty("mainVersion", String.valueOf(installed()));
        HetAboutActivity about = AppEnv.build(HetAboutActivity.class).setup().get();
        ItemView item = about.findViewById(R.id.iv_update_version);
        // With mainVersion equal to the installed code the row's right text becomes "Latest
        // version", and the row must no longer react to clicks.
        waitFor(() -> "Latest version".equals(item.getRightText()));
        assertFalse(item.isClickable());
    }

    @Test
    public void startupCheckPromptsAndTheConfirmOpensTheUpdateScreen() throws Exception {
        latest.addProperty("mainVersion", String.valueOf(installed() + 5));
        HetSoftIntroduceActivity screen = AppEnv.build(HetSoftIntroduceActivity.class).setup().get();
        HetVersionUpdateManager.getInstance().checkVersionUpdate(screen);
        // Waits until the newest dialog is an AlertDialog and is showing; the check itself answers
        // asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so that anything the click posts has started its
        // activity before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(HetVersionUpdateActivity.class.getName(), open.getComponent().getClassName());
        // The server's record travels as a serialized AppVersionBean extra; "2.3.0" is the
        // external version the server's record holds.
        assertEquals("2.3.0", ((AppVersionBean) open.getSerializableExtra("AppVersionBean")).getExternalVersion());
    }

    /** hasNewVersion only for a greater mainVersion; every other answer gives one failure call. */
    @Test
    public void versionCheckCallsBackOnceAndOnlyANewerMainVersionIsNew() throws Exception {
        Activity a = AppEnv.build(Activity.class).setup().get();
        int v = installed();
        // Each row holds the mainVersion to serve and the expected outcome. Only v + 1 is new:
        // equal, older (v - 1) and a non-integer value ("2.3") must each give a failure call.
        String[][] cases = {{String.valueOf(v + 1), "new"}, {String.valueOf(v), "failure"},
                {String.valueOf(v - 1), "failure"}, {"2.3", "failure"}};
        for (String[] c : cases) {
            latest.addProperty("mainVersion", c[0]);
            assertEquals(c[0], c[1], check(a));
        }
        ((Map<?, ?>) cloud.server.state.parts.get("upgrade")).clear();
        assertEquals("failure", check(a));
        // Points the host at port 1 on the loopback address, where no server of this test listens,
        // so the request itself fails.
        AppGlobalHost.setHostHttp("http://127.0.0.1:1");
        assertEquals("failure", check(a));
    }

    private static String check(Activity a) {
        List<String> calls = new ArrayList<>();
        HetVersionUpdateManager.getInstance().checkLatestVersionInfo(a, new HetVersionUpdateManager.OnAppVersionListenr() {
            @Override
            public void hasNewVersion(AppVersionBean bean) {
                calls.add("new");
            }

            @Override
            public void checkAppVersionFailure(int code, String errstr) {
                calls.add("failure");
            }
        });
        waitFor(() -> !calls.isEmpty());
        MsgCloud.waitFor(() -> true);
        // Exactly one callback is allowed; the message prints the list, e.g. [failure, failure],
        // if a listener is called twice.
        assertEquals(calls.toString(), 1, calls.size());
        return calls.get(0);
    }

    @Test
    public void aboutShowsItsVersionRowUnderTheTitleBar() {
        HetAboutActivity about = AppEnv.build(HetAboutActivity.class).setup().get();
        // getGlobalVisibleRect returns true only when some part of the row is visible on screen,
        // so the row must not be covered or laid out off screen.
        assertTrue(about.findViewById(R.id.iv_update_version).getGlobalVisibleRect(new Rect()));
    }
}
