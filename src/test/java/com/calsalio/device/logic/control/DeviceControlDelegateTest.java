package com.calsalio.device.logic.control;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.DeviceCloud;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: control round trip through DeviceControlDelegate and the stand-in, and the status codes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlDelegateTest {
    private static final String CABINET = "10001-cabinet";
    private DeviceCloud cloud;
    private DeviceControlDelegate delegate;
    private final View view = new View();

    /** Records what the delegate hands to the screen. */
    static class View extends OnUpdateInView {
        final List<JsonObject> configs = new CopyOnWriteArrayList<>();
        final List<JsonObject> runs = new CopyOnWriteArrayList<>();
        final AtomicInteger warms = new AtomicInteger();
        final AtomicInteger offline = new AtomicInteger();
        final AtomicInteger online = new AtomicInteger();
        final AtomicInteger notExist = new AtomicInteger();

        @Override
        protected void onUpdateConfig(String json) {
            configs.add(new JsonParser().parse(json).getAsJsonObject());
        }

        @Override
        protected void onUpdateRun(String json) {
            runs.add(new JsonParser().parse(json).getAsJsonObject());
        }

        @Override
        protected void onUpdateWarm(String json) {
            warms.incrementAndGet();
        }

        @Override
        protected void onDeviceError(String error) {
            notExist.incrementAndGet();
        }

        @Override
        protected void onDeviceOffline() {
            offline.incrementAndGet();
        }

        @Override
        protected void onDeviceOnline() {
            online.incrementAndGet();
        }

        int lastRun(String key) {
            return runs.get(runs.size() - 1).get(key).getAsInt();
        }
    }

    /** ICtrlCallback that keeps its outcome: "ok" or the failure. */
    static ICtrlCallback result(AtomicReference<Object> out) {
        return new ICtrlCallback() {
            @Override
            public void onSucess() {
                out.set("ok");
            }

            @Override
            public void onFailed(Throwable throwable) {
                out.set(throwable);
            }

            @Override
            public void onProtocolError(Throwable throwable) {
                out.set(throwable);
            }
        };
    }

    @Before
    public void setUp() {
        cloud = new DeviceCloud();
        DeviceBean bean = cloud.device(CABINET);
        DeviceParamBean param = new DeviceParamBean();
        param.interval = 200;
        delegate = new DeviceControlDelegate();
        delegate.onCreate(bean, param);
        delegate.setOnUpdateInView(view);
        delegate.onResume();
        DeviceCloud.waitFor(() -> !view.runs.isEmpty() && !view.configs.isEmpty() && view.warms.get() > 0
                && delegate.getDeviceConfig() != null);
    }

    @After
    public void tearDown() {
        delegate.onDestroy();
        cloud.stop();
    }

    @Test
    public void sentConfigIsStoredAndComesBackInThePolledData() {
        assertEquals(1, view.online.get());
        assertEquals(0, delegate.getDeviceConfig().getRomupdate());
        AtomicReference<Object> out = new AtomicReference<>();
        delegate.send("{\"stop\":2,\"WorkMode\":3,\"updateFlag\":\"0300\"}", result(out), false);
        DeviceCloud.waitFor(() -> out.get() != null);
        assertEquals("ok", out.get());
        assertEquals(3, cloud.devices.data(CABINET, "config").get("WorkMode").getAsInt());
        DeviceCloud.waitFor(() -> view.lastRun("CurrentWorkMode") == 3);
        DeviceCloud.waitFor(() -> view.configs.get(view.configs.size() - 1).get("stop").getAsInt() == 2);
    }

    @Test
    public void screenUpdatesAreHeldBackFiveSecondsAfterASend() throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        delegate.send("{\"LogoBrightness\":80,\"updateFlag\":\"8000\"}", result(out), true);
        DeviceCloud.waitFor(() -> out.get() != null);
        int runs = view.runs.size();
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        assertEquals(runs, view.runs.size());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        DeviceCloud.waitFor(() -> view.runs.size() > runs && view.lastRun("Logobrigtness") == 80);
    }

    @Test
    public void offlineDeviceIsReportedOnceAndRefusesControl() throws Exception {
        cloud.devices.setOnline(CABINET, false);
        DeviceCloud.waitFor(() -> view.offline.get() == 1);
        AtomicReference<Object> out = new AtomicReference<>();
        delegate.send("{\"stop\":1,\"updateFlag\":\"0100\"}", result(out), false);
        DeviceCloud.waitFor(() -> out.get() != null);
        assertTrue(out.get() instanceof Throwable);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, view.offline.get());
        cloud.devices.setOnline(CABINET, true);
        DeviceCloud.waitFor(() -> view.online.get() == 2);
    }

    @Test
    public void removedDeviceReportsThatItDoesNotExist() {
        cloud.server.state.devices("10001").removeIf(d -> CABINET.equals(d.get("deviceId").getAsString()));
        DeviceCloud.waitFor(() -> view.notExist.get() > 0);
    }
}
