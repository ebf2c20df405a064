/*
 * Sets each test up with a fresh user who owns one online shoe cabinet in the server state. It
 * initialises the app's OkHttp client, then logs that user in with a token the server issues.
 * devices and mqtt fetch route parts from the server state by key. waitFor advances the main
 * looper alongside real time until a condition holds.
 */
package com.calsalio.h5;

import android.os.Looper;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.DeviceBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import cloud.DeviceRoutes;
import cloud.MqttRoutes;
import cloud.TestCloud;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the JVM's cloud stand-in, a fresh user logged in with one WiFi shoe cabinet (2347).
 */
public class H5TestEnv {
    private static int users;
    public final CloudServer server = TestCloud.get();
    public final DeviceBean device;

    public H5TestEnv() {
        // A static counter plus nanoTime keeps user ids distinct across the instances made in one
        // JVM.
        String user = "h5-" + (++users) + "-" + System.nanoTime();
        JsonObject d = new JsonObject();
        d.addProperty("deviceId", user + "-cabinet");
        d.addProperty("deviceName", "Shoe cabinet");
        d.addProperty("productId", 2347);
        d.addProperty("deviceTypeId", 6);
        d.addProperty("deviceSubtypeId", 1);
        d.addProperty("onlineStatus", 1);
        d.addProperty("share", 2);
        d.addProperty("deviceCode", "ZV2347H5");
        server.state.devices(user).add(d);
        // The bean is parsed from the same JSON object the server holds, so both start with the
        // same fields.
        device = new Gson().fromJson(d, DeviceBean.class);
        AppNetDelegate.initOkHttp(RuntimeEnvironment.getApplication());
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(server.state.issueAuth(user), AuthModel.class));
    }

    public DeviceRoutes devices() {
        return (DeviceRoutes) server.state.parts.get("device");
    }

    public MqttRoutes mqtt() {
        return (MqttRoutes) server.state.parts.get("mqtt");
    }

    /** Runs the main looper, its clock going on with real time, until done holds (at most 6 s). */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is 6 s from now, counted in nanoseconds.
        long end = System.nanoTime() + 6_000_000_000L;
        // One idle up front lets a condition that pending main-thread work already satisfies pass
        // without any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            try {
                // Each round sleeps 20 ms of real time, then moves the looper's clock on by the
                // same 20 ms so that delayed messages due by then run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being ignored.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
