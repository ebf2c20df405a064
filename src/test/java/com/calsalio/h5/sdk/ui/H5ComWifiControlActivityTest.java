/*
 * Opens H5ComWifiControlActivity with a pack bean that names a device, an asset page and a
 * recording PageBridge, with small loop off, against the stub cloud and MQTT of H5TestEnv. setUp
 * marks the page as loaded and waits for the first config, run, error and online pushes, so each
 * test starts with a screen that is polling and subscribed. Tests then act as the page would. They
 * read replies as javascript: URLs on the web view, values as they reach the cloud, and pushes as
 * PageBridge records them. tearDown closes the screen.
 */
package com.calsalio.h5.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.h5.H5TestEnv;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cloud.Req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An H5 WiFi control screen opened with its pack bean; page commands to the cloud, device data back to the page. */
@RunWith(RobolectricTestRunner.class)
public class H5ComWifiControlActivityTest {
    private H5TestEnv env;
    private PageBridge page;
    private ActivityController<H5ComWifiControlActivity> screen;
    private ShadowWebView web;
    private WebView inner;

    /** The pack bean's own bridge: keeps what the screen pushes to the page (webInterface.<name>). */
    public static class PageBridge extends H5NativeBridge {
        /**
         * A copy-on-write list lets count iterate while pushes are being added from other threads.
         */
        final List<String> pushes = new CopyOnWriteArrayList<>();

        @Override
        public void sendDataToH5(String methodName, String data) {
            pushes.add(methodName + ":" + data);
            // After it is recorded, the push still goes on to the web view through the base
            // bridge.
            super.sendDataToH5(methodName, data);
        }

        boolean pushed(String methodName, String part) {
            return count(methodName, part) > 0;
        }

        /**
         * Counts the pushes of methodName whose text contains part; an empty part matches every
         * push of that method, so count("updateRunData", "") is the number of run pushes.
         */
        int count(String methodName, String part) {
            int n = 0;
            for (String p : pushes) {
                if (p.startsWith(methodName + ":") && p.contains(part)) n++;
            }
            return n;
        }
    }

    @Before
    public void setUp() {
        env = new H5TestEnv();
        page = new PageBridge();
        H5PackParamBean pack = new H5PackParamBean();
        pack.setDeviceBean(env.device);
        pack.setH5OpenUrl("file:///android_asset/cabinet/page/index.html");
        pack.setJsBrdigeInterface(page);
        pack.setSupportSmallLoop(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5ComWifiControlActivity.class)
                .putExtra("HH5_PACK_PARAM_BEAN= ", pack);
        screen = AppEnv.build(H5ComWifiControlActivity.class, intent).setup();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        ViewGroup x5 = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        inner = (WebView) x5.getChildAt(0);
        web = shadowOf(inner);
        // The pack bean's bridge is the object registered under bindJavaScript, so calls on page
        // act as calls from the page script.
        assertSame(page, web.getJavascriptInterface("bindJavaScript"));
        // viewAppear is pushed while the screen is set up, before the page reports its load.
        assertTrue(page.pushes.contains("viewAppear:null"));
        // the page has loaded: the screen starts controlling the device; the protocol's templates,
        // then the first poll's config, run and error data and the online state reach the page
        web.getWebChromeClient().onProgressChanged(inner, 100);
        H5TestEnv.waitFor(() -> page.count("updateConfigData", "") >= 2 && page.count("updateRunData", "") >= 2
                && page.pushed("updateRunData", "CurrentWorkMode") && page.pushed("updateErrorData", "FanFault")
                && page.pushed("updateDeviceState", "1"));
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    @Test
    public void pageCommandReachesTheCloudAndTheRunDataComesBack() {
        // Pausing first stops polls from bringing run data before the command; the run data with
        // the new mode is awaited only after resume.
        screen.pause();
        // The command carries userId and updateTime, which the cloud request must leave out, and
        // the callback names ok1 and fail1, which the reply must name.
        page.send("{\"WorkMode\":3,\"updateFlag\":0,\"userId\":\"7\",\"updateTime\":1}", "ok1", "fail1");
        // The success reply arrives as a javascript: URL that names the ok callback.
        H5TestEnv.waitFor(() -> "javascript:webInterface.success('0','ok1')".equals(web.getLastLoadedUrl()));
        assertEquals(3, env.devices().data(env.device.getDeviceId(), "config").get("WorkMode").getAsInt());
        JsonObject sent = lastSent();
        assertFalse(sent.has("userId") || sent.has("updateTime"));
        assertTrue(sent.has("updateFlag"));

        screen.resume();
        // After resume, a poll brings the new mode back as run data.
        H5TestEnv.waitFor(() -> page.pushed("updateRunData", "\"CurrentWorkMode\":3"));
    }

    @Test
    public void deviceSideChangesArriveFromTheDeviceServer() {
        // paused, the screen polls no more: what arrives comes over MQTT
        String id = env.device.getDeviceId();
        // The subscription must exist first, since MQTT is the only path left once the screen is
        // paused.
        H5TestEnv.waitFor(() -> env.mqtt().subscribed(id));
        screen.pause();
        JsonObject fault = new JsonObject();
        fault.addProperty("FanFault", 1);
        env.devices().report(id, "error", fault);
        env.devices().setOnline(id, false);
        H5TestEnv.waitFor(() -> page.pushed("updateErrorData", "\"FanFault\":1") && page.pushed("updateDeviceState", "0"));
        screen.resume();
    }

    @Test
    public void commandThatIsNoJsonObjectFails() {
        // The text is not a JSON object and the error comes back at once, so no wait is needed
        // before the check.
        page.send("WorkMode=3", "ok2", "fail2");
        assertEquals("javascript:webInterface.error('-1','fail2')", web.getLastLoadedUrl());
    }

    @Test
    public void aLinkToAnotherSiteOpensOutsideTheScreen() {
        // A page in the same asset folder stays in the web view; an outside address returns true
        // and opens through an ACTION_VIEW intent.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(inner, request("file:///android_asset/cabinet/page/help.html")));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(inner, request("https://example.org/offer")));
        Intent out = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/offer", out.getDataString());
    }

    /** A link that the user follows on the page. */
    private static WebResourceRequest request(String url) {
        // Describes a main-frame GET that the user clicked, with no redirect and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private JsonObject lastSent() {
        JsonObject sent = null;
        synchronized (env.server.requests) {
            for (Req r : env.server.requests) {
                // Keeps the last config/set request for this device and parses its json parameter;
                // the result is null if there was none.
                if (r.path.equals("/v1/device/config/set") && env.device.getDeviceId().equals(r.param("deviceId"))) {
                    sent = new JsonParser().parse(r.param("json")).getAsJsonObject();
                }
            }
        }
        return sent;
    }
}
