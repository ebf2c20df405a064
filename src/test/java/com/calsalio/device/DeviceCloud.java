package com.calsalio.device;

import android.os.Looper;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.control.DeviceApi;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import cloud.DeviceRoutes;
import rx.Observable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the cloud stand-in on a free port, the app pointed at it, seed user 10001 logged in
 * with a token the stand-in issued.
 */
public class DeviceCloud {
    public final CloudServer server = CloudServer.start(0);
    public final DeviceRoutes devices = (DeviceRoutes) server.state.parts.get("device");

    public DeviceCloud() {
        AppGlobalHost.setHostHttp(server.url());
        AppNetDelegate.initOkHttp(RuntimeEnvironment.getApplication());
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(server.state.issueAuth("10001"), AuthModel.class));
    }

    public void stop() {
        server.stop();
    }

    /** A device of the user's list as the app gets it. */
    public DeviceBean device(String deviceId) {
        for (DeviceBean d : await(DeviceApi.getApi().getDeviceList())) {
            if (d.getDeviceId().equals(deviceId)) return d;
        }
        throw new AssertionError("no device " + deviceId);
    }

    /** The first value of o (main-looper delivery); its error is thrown as a RuntimeException. */
    public static <T> T await(Observable<T> o) {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<T> out = new AtomicReference<>();
        AtomicReference<Throwable> err = new AtomicReference<>();
        o.subscribe(t -> {
            out.set(t);
            done.set(true);
        }, e -> {
            err.set(e);
            done.set(true);
        });
        waitFor(done::get);
        if (err.get() != null) throw new RuntimeException(err.get());
        return out.get();
    }

    /** The error of o. */
    public static Throwable error(Observable<?> o) {
        try {
            await(o);
        } catch (RuntimeException e) {
            return e.getCause();
        }
        throw new AssertionError("no error");
    }

    /** Runs the main looper until done holds (at most 6 s). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.nanoTime() + 6_000_000_000L;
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
}
