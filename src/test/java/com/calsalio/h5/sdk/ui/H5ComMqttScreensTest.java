/*
 * Opens the NB and Zigbee H5 screens through their static start methods, with a recording
 * PageBridge, and drives the device side of H5TestEnv. The shared open helper waits until the
 * first run data has reached the page and the device is subscribed over MQTT. It then reports a
 * run change and waits for that change to reach the page. The NB test also takes the device
 * offline and checks that closing the screen drops the MQTT subscription.
 */
package com.calsalio.h5.sdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.h5.H5TestEnv;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BiConsumer;

import static org.robolectric.Shadows.shadowOf;

/** The NB and Zigbee H5 screens: a device-side change reaches the page from the device server over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class H5ComMqttScreensTest {

    @Test
    public void nbScreenGetsTheDevicesPushesAndUnsubscribesWhenClosed() {
        H5TestEnv env = new H5TestEnv();
        H5ComWifiControlActivityTest.PageBridge page = new H5ComWifiControlActivityTest.PageBridge();
        // updateRunData is the push name both screens are expected to use for run data.
        ActivityController<? extends Activity> screen = open(env, page, H5ComNbControlActivity::startH5ComNbControlActivity, H5ComNbControlActivity.class, "updateRunData");
        String id = env.device.getDeviceId();
        env.devices().setOnline(id, false);
        H5TestEnv.waitFor(() -> page.pushed("updateDeviceState", "0"));
        screen.pause().stop().destroy();
        // The unsubscribe happens after destroy returns, so the test waits for it instead of
        // asserting at once.
        H5TestEnv.waitFor(() -> !env.mqtt().subscribed(id));
    }

    @Test
    public void zigbeeScreenGetsTheDevicesPushes() {
        H5TestEnv env = new H5TestEnv();
        H5ComWifiControlActivityTest.PageBridge page = new H5ComWifiControlActivityTest.PageBridge();
        ActivityController<? extends Activity> screen = open(env, page, H5ComZigbeeControlActivity::startH5ComZigbeeControlActivity, H5ComZigbeeControlActivity.class,
                "updateRunData");
        // The Zigbee screen is only closed; the pushes checked inside open are all this test
        // asserts.
        screen.pause().stop().destroy();
    }

    /**
     * Starts the screen through its start call, lets the page load, waits for the first HTTP data and the
     * subscription, then has the device report a run change that must reach the page (as runPush).
     */
    private static <T extends Activity> ActivityController<T> open(H5TestEnv env, H5ComWifiControlActivityTest.PageBridge page,
                                                                   BiConsumer<Application, H5PackParamBean> start, Class<T> cls, String runPush) {
        H5PackParamBean pack = new H5PackParamBean();
        pack.setDeviceBean(env.device);
        pack.setH5OpenUrl("file:///android_asset/cabinet/page/index.html");
        pack.setJsBrdigeInterface(page);
        Application app = RuntimeEnvironment.getApplication();
        start.accept(app, pack);
        // The start method only starts the activity, so its intent, with the pack bean inside, is
        // taken from the shadow application and built into a live screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<T> screen = AppEnv.build(cls, intent).setup();
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        WebView inner = (WebView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Calling the chrome client with progress 100 is how the test tells the screen that the
        // page has loaded.
        shadowOf(inner).getWebChromeClient().onProgressChanged(inner, 100);
        String id = env.device.getDeviceId();
        // Both the first run push and the MQTT subscription must be in place before the change is
        // reported, or the report could arrive before the screen listens.
        H5TestEnv.waitFor(() -> page.pushed(runPush, "CurrentWorkMode") && env.mqtt().subscribed(id));
        JsonObject change = new JsonObject();
        change.addProperty("CurrentWorkMode", 7);
        env.devices().report(id, "run", change);
        // Matches the JSON fragment "CurrentWorkMode":7 inside the pushed data.
        H5TestEnv.waitFor(() -> page.pushed(runPush, "\"CurrentWorkMode\":7"));
        return screen;
    }
}
