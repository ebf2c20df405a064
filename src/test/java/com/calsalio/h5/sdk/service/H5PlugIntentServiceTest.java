/*
 * Exercises the H5 plug service against the stub cloud of H5TestEnv. Each test runs
 * H5PlugIntentService, or H5NewPlugIntentService, by hand through Robolectric and reads the status
 * beans the service sends as local broadcasts. A receiver registered in setUp turns each broadcast
 * into a row of seen, and run, finished and statuses read those rows to find the closing status
 * and the order of steps. The humidifier plug record (product 2430) is edited in place to give a
 * newer version, a forced update or a bad download, and tearDown writes its seeded fields back.
 * Versions and paths are read back from shared preferences.
 */
package com.calsalio.h5.sdk.service;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.H5TestEnv;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.bean.H5GetPlugBean;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.bean.H5PlugIntentBean;
import com.calsalio.h5.sdk.biz.H5BasePlugManager;
import com.calsalio.h5.sdk.manager.HetH5SdkManager;
import com.calsalio.h5.sdk.ui.H5ComWifiControlActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloud.H5Routes;
import cloud.Req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plug check and download (H5PlugIntentService) and the codes it reports. */
@RunWith(RobolectricTestRunner.class)
public class H5PlugIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private H5TestEnv env;
    /** The broadcasts as receivers see them: [status, errId, path, offered version]. */
    private final List<Object[]> seen = new ArrayList<>();
    private JsonObject humidifier;
    /**
     * A deep copy taken before any test edits the record, so tearDown has the seeded values to
     * write back.
     */
    private JsonObject humidifierSeed;

    @Before
    public void setUp() {
        env = new H5TestEnv();
        humidifier = H5Routes.plug(env.server, "2430");
        humidifierSeed = humidifier.deepCopy();
        // The service runs under this app sign; the first test expects a preference keyed by the
        // sign itself to hold a value afterwards.
        HetH5SdkManager.getInstance().inith5Sdk(app, "com.calsalio.household.common");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                H5GetPlugBean b = (H5GetPlugBean) intent.getSerializableExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA");
                // A null device plug bean gives a null offer; otherwise the offer is the main
                // version and the release note joined by a space, for example "2 Night mode".
                seen.add(new Object[]{b.getStatus(), b.getErrId(), b.getH5PlugPath(),
                        b.getH5DevicePlugBean() == null ? null : b.getH5DevicePlugBean().getMainVersion() + " " + b.getH5DevicePlugBean().getReleaseNote()});
            }
        }, new IntentFilter("com.calsalio.h5.plug.receiver"));
    }

    @After
    public void tearDown() {
        // Writes each seeded property back by key, undoing the addProperty calls a test made on
        // the shared record.
        for (String k : humidifierSeed.keySet()) humidifier.add(k, humidifierSeed.get(k));
    }

    @Test
    public void screenWithoutPageUrlOpensThePageOfTheDownloadedPlug() throws Exception {
        String page = openScreen();
        // Progress rows are dropped and repeats folded by statuses, so this is the order of
        // distinct steps.
        assertEquals(Arrays.asList(1000, 1003, 1006), statuses());
        assertTrue(page, page.endsWith("/cabinet_productId_2347_version_2/page/index.html"));
        assertTrue(new String(Files.readAllBytes(new File(new URI(page)).toPath()), "UTF-8").contains("data-version=\"2\""));
        assertEquals("2", SharePreferencesUtil.getString(app, "H5_PRODUCTID_VERSION2347"));
        assertEquals("3", SharePreferencesUtil.getString(app, "com.calsalio.household.common"));
        // The latest dialog is the one the screen showed while the plug downloaded; it must be
        // dismissed once the page is open.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());

        // opened again: the page on disk, nothing downloaded
        int downloads = requests("/stub/h5/plug.zip");
        assertEquals(page, openScreen());
        assertEquals(downloads, requests("/stub/h5/plug.zip"));
    }

    /**
     * Opens the cabinet's H5 screen with no page URL and runs the plug check it starts, until the
     * page is loaded and the version answer has been dealt with; the URL its web view loaded.
     */
    private String openScreen() {
        H5PackParamBean pack = new H5PackParamBean();
        pack.setDeviceBean(env.device);
        ActivityController<H5ComWifiControlActivity> screen = AppEnv.build(H5ComWifiControlActivity.class,
                new Intent(app, H5ComWifiControlActivity.class).putExtra("HH5_PACK_PARAM_BEAN= ", pack)).setup();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        ShadowWebView web = shadowOf((WebView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0));
        // The screen starts the check itself, so running this exact intent feeds the service the
        // extras the screen put in it.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(H5PlugIntentService.class.getName(), check.getComponent().getClassName());
        // The count is taken before the service runs, so the wait below can tell that this run's
        // own version request has been made.
        int checks = requests("/v1/app/cms/app/upgrade/getLatestVersion");
        Robolectric.buildIntentService(H5PlugIntentService.class, check).create().handleIntent();
        // The wait needs both the page loaded from disk and a newer latest-version request than
        // the count taken above.
        H5TestEnv.waitFor(() -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().endsWith("/page/index.html")
                && requests("/v1/app/cms/app/upgrade/getLatestVersion") > checks);
        // A further 300 ms (300,000,000 ns) lets the answer to the version request be dealt with
        // before the URL is read and the screen is closed.
        long settled = System.nanoTime() + 300_000_000L;
        H5TestEnv.waitFor(() -> System.nanoTime() > settled);
        String page = web.getLastLoadedUrl();
        screen.pause().stop().destroy();
        return page;
    }

    /** Requests to path for the cabinet's plug. */
    private int requests(String path) {
        int n = 0;
        // The server adds requests from its own threads, so the list is read under its lock.
        synchronized (env.server.requests) {
            for (Req r : env.server.requests) {
                // A request counts when it names product 2347, either as productId or as package
                // 5:2347, the form the plug zip URL carries.
                if (r.path.equals(path) && ("2347".equals(r.param("productId")) || "5:2347".equals(r.param("package")))) n++;
            }
        }
        return n;
    }

    @Test
    public void newerPlugIsOfferedUnlessTheUpdateIsForced() {
        assertEquals(1006, run("2430"));
        // v1 is the local path of the installed version; the next run must report this same path
        // while it only offers the newer version.
        String v1 = SharePreferencesUtil.getString(app, "H5_PRODUCTID_URL_DEV2430");

        // The record now claims version 2 with status 1 and a release note; the run is expected to
        // offer it while the stored version stays 1.
        humidifier.addProperty("mainVersion", "2");
        humidifier.addProperty("status", "1");
        humidifier.addProperty("releaseNote", "Night mode");
        assertEquals(1006, run("2430"));
        // the start and the local path go out together: each as it was sent
        assertEquals(Arrays.asList(1000, 1003, 1004, 1006), statuses());
        assertEquals(v1, seen.get(1)[2]);
        assertEquals("2 Night mode", seen.get(seen.size() - 1)[3]);
        assertEquals("1", SharePreferencesUtil.getString(app, "H5_PRODUCTID_VERSION2430"));

        // With status 2 the same record is expected to be installed without an offer: the stored
        // version becomes 2 and its index.html is on disk.
        humidifier.addProperty("status", "2");
        assertEquals(1006, run("2430"));
        assertEquals("2", SharePreferencesUtil.getString(app, "H5_PRODUCTID_VERSION2430"));
        assertTrue(new File(SharePreferencesUtil.getString(app, "H5_PRODUCTID_URL_DEV2430"), "index.html").isFile());
    }

    @Test
    public void failedDownloadsReportTheirErrorIds() {
        // An empty download URL is expected to close the run with 1005, and the last broadcast to
        // carry errId 1002.
        humidifier.addProperty("url", "");
        assertEquals(1005, run("2430"));
        assertEquals(1002, seen.get(seen.size() - 1)[1]);

        // not the package the record describes: its MD5 differs
        humidifier.addProperty("url", env.server.url() + "/stub/h5/plug.zip?package=5:2347");
        assertEquals(1005, run("2430"));
        assertEquals(1003, seen.get(seen.size() - 1)[1]);
        // The stored version for 2430 is expected to read empty after this failed download.
        assertEquals("", SharePreferencesUtil.getString(app, "H5_PRODUCTID_VERSION2430"));
    }

    @Test
    public void newPlugDownloadReportsItsStartAndItsFailure() {
        List<Integer> statuses = new ArrayList<>();
        // The new-plug service reports on its own broadcast action, so it needs a receiver
        // separate from the one in setUp.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(((H5GetPlugBean) intent.getSerializableExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA")).getStatus());
            }
        }, new IntentFilter("com.calsalio.h5.new.plug.receiver"));
        H5DevicePlugBean plug = new H5DevicePlugBean();
        plug.setProductId("2430");
        // The plug has only a productId; the service this call starts is taken from the shadow
        // application and run on the next line, and the test expects 1000 and then 1005.
        H5BasePlugManager.getInstance().downLoadNewH5plug(app, plug);
        Robolectric.buildIntentService(H5NewPlugIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // Broadcasts arrive asynchronously, so the test waits for both before comparing.
        H5TestEnv.waitFor(() -> statuses.size() == 2);
        assertEquals(Arrays.asList(1000, 1005), statuses);
    }

    /** Runs the service for a device of productId; its closing status (1006 or 1005). */
    private int run(String productId) {
        // seen is cleared for each run, so finished and statuses see only this run's broadcasts.
        seen.clear();
        DeviceBean d = new DeviceBean();
        d.setProductId(Integer.parseInt(productId));
        // The device id is built from the product, for example "h5-device-2430".
        d.setDeviceId("h5-device-" + productId);
        H5PlugIntentBean bean = new H5PlugIntentBean();
        bean.setDeviceBean(d);
        Intent intent = new Intent(app, H5PlugIntentService.class).putExtra("H5_PLUG_INTENT_BEAN", bean);
        Robolectric.buildIntentService(H5PlugIntentService.class, intent).create().handleIntent();
        // finished stays 0 until a 1005 or 1006 row arrives, so the wait ends on the first closing
        // status.
        H5TestEnv.waitFor(() -> finished() != 0);
        return finished();
    }

    private int finished() {
        for (Object[] s : seen) {
            // Returns the first closing status in the order of arrival; the rows before it are
            // skipped.
            if ((int) s[0] == 1005 || (int) s[0] == 1006) return (int) s[0];
        }
        return 0;
    }

    /** The statuses seen, repeats (a progress run) folded. */
    private List<Integer> statuses() {
        List<Integer> out = new ArrayList<>();
        for (Object[] s : seen) {
            int st = (int) s[0];
            // Rows with 1002 are dropped, and a status equal to the last one kept is folded, so
            // 1000, 1003, 1002, 1002, 1003, 1006 gives [1000, 1003, 1006]; != here unboxes the
            // Integer, so values are compared.
            if (st != 1002 && (out.isEmpty() || out.get(out.size() - 1) != st)) out.add(st);
        }
        return out;
    }
}
