package com.calsalio.device.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.DeviceBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudServer;
import cloud.DeviceRoutes;
import cloud.TestCloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the shared cloud stand-in, a fresh user logged in with a token it issued, and
 * WiFi shoe cabinets (2347, firmware 1.0.0 -> 1.1.0) made for the test in the stand-in's state.
 */
class DeviceUiEnv {
    final CloudServer server = TestCloud.get();
    final DeviceRoutes devices = (DeviceRoutes) server.state.parts.get("device");
    final String user;

    DeviceUiEnv() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives no native library dir, which Fresco's SoLoader reads
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        AppDelegate.init(app);
        user = account("Owner");
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(server.state.issueAuth(user), AuthModel.class));
    }

    /** A new account named name; its userId. */
    String account(String name) {
        String id = "ui" + server.state.nextId();
        JsonObject a = new JsonObject();
        a.addProperty("userId", id);
        a.addProperty("userName", name);
        a.addProperty("avatar", "");
        server.state.accounts.put(id, a);
        return id;
    }

    /** A shoe cabinet in the list of userId (share 2 own, 1 shared with that user). */
    JsonObject cabinet(String userId, String deviceId, String name, int share) {
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", deviceId);
        d.addProperty("deviceName", name);
        d.addProperty("macAddress", "A0B1C2D3E4F5");
        d.addProperty("productId", 2347);
        d.addProperty("productCode", "2347");
        d.addProperty("productIcon", "");
        d.addProperty("deviceTypeId", 6);
        d.addProperty("deviceSubtypeId", 1);
        d.addProperty("moduleType", 1);
        d.addProperty("moduleId", 3);
        d.addProperty("share", share);
        d.addProperty("roomId", "1");
        d.addProperty("roomName", "Living room");
        server.state.devices(userId).add(d);
        return d;
    }

    /** A new cabinet of the logged-in user, as the device list gives it. */
    DeviceBean ownCabinet(String name) {
        return new Gson().fromJson(cabinet(user, "ui-" + server.state.nextId(), name, 2), DeviceBean.class);
    }

    /** The detail screen as its callers start it: the device under the "DeviceBean" extra. */
    static ActivityController<DeviceDetailActivity> detail(DeviceBean device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class);
        intent.putExtra("DeviceBean", device);
        return AppEnv.build(DeviceDetailActivity.class, intent).setup();
    }

    /** Clicks v and starts the screen that the click asked for. */
    static <T extends Activity> ActivityController<T> open(View v, Class<T> expected) {
        v.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppEnv.build(expected, next).setup();
    }

    /** Presses confirm on the dialog shown last. */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
    }
}
