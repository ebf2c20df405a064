/*
 * Drives BleControlDelegate against a simulated GATT device and a shared test cloud. Each test
 * takes a fresh user, device id and MAC from a counter, registers the device with that user in the
 * cloud state, prepares the phone's Bluetooth and starts the delegate on a BleGattDeviceSim at the
 * bean's MAC. setUp returns only once the sim is attached, the view has seen exactly one online
 * event and the device has received command 0x10. Tests then script device replies with sim.on
 * handlers keyed by command, and check the send callbacks, the JSON the view got and the commands
 * the sim received.
 */
package com.calsalio.device.logic.control;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothoperate.BleGattDeviceSim;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateBleDataInView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import cloud.CloudServer;
import cloud.TestCloud;

import static com.calsalio.bluetoothoperate.BleGattDeviceSim.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * BLE control through BleControlDelegate (protocol from the cloud, connect, send
 * with its reply, status pushes) and the history download with its upload, against a device
 * stand-in behind Robolectric's GATT shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class BleControlDelegateTest {
    /**
     * Static, so it keeps counting across tests in the same JVM; n = 3 gives user "ble-user-3",
     * device "ble-3" and MAC "C0:FF:EE:00:00:03", so devices and accounts from earlier tests in
     * the shared cloud never collide.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private CloudServer cloud;
    private DeviceBean bean;
    private BleGattDeviceSim sim;
    private BleControlDelegate delegate;
    private final View view = new View();

    /**
     * Keeps each JSON update as the type in lowercase hex plus the data, e.g. type 0xA001 gives
     * "a001 {...}", and counts online events; the other callbacks are ignored.
     */
    static class View extends OnUpdateBleDataInView {
        final List<String> json = new CopyOnWriteArrayList<>();
        final AtomicInteger online = new AtomicInteger();

        @Override
        protected void onUpdateJson(int type, String data) {
            json.add(Integer.toHexString(type) + " " + data);
        }

        @Override
        protected void onUpdateData(int type, byte[] data) {
        }

        @Override
        protected void onPowerChange(int power) {
        }

        @Override
        protected void onDeviceError(String reason) {
        }

        @Override
        protected void onDeviceOk(String mac) {
        }

        @Override
        protected void onDeviceOffline() {
        }

        @Override
        protected void onDeviceOnline() {
            online.incrementAndGet();
        }

        @Override
        protected void onDeviceReconnect() {
        }
    }

    /**
     * Funnels any outcome into out: "ok" on success, the throwable on either failure path, so a
     * test can wait for out to become non-null.
     */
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
        // The cloud is shared and not stopped in tearDown, which is why setUp makes the user and
        // device unique with n.
        cloud = TestCloud.get();
        AppNetDelegate.initOkHttp(RuntimeEnvironment.getApplication());
        int n = SEQ.incrementAndGet();
        String user = "ble-user-" + n;
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(cloud.state.issueAuth(user), AuthModel.class));
        bean = new DeviceBean();
        bean.setDeviceId("ble-" + n);
        bean.setMacAddress(String.format("C0:FF:EE:00:00:%02X", n));
        bean.setProductId(9901);
        bean.setDeviceTypeId(88);
        bean.setDeviceSubtypeId(1);
        // The bean goes into the user's device list as JSON, so the cloud knows this device when
        // the delegate asks about it.
        cloud.state.devices(user).add(new Gson().toJsonTree(bean).getAsJsonObject());

        BleGattDeviceSim.preparePhone();
        sim = new BleGattDeviceSim(bean.getMacAddress());
        delegate = new BleControlDelegate();
        delegate.setOnUpdateBleDataInView(view);
        BleConfig config = new BleConfig();
        config.setDeviceBean(bean);
        delegate.onCreate(config);
        // Attachment is awaited first; the second wait then requires the online callback exactly
        // once and command 0x10 at the device, so each test starts on a fully opened link.
        waitFor(sim::attach);
        waitFor(() -> view.online.get() == 1 && sim.received.contains(0x10));
    }

    @After
    public void tearDown() {
        // Idling afterwards runs whatever onDestroy posted to the main looper before the next test
        // builds new objects.
        delegate.onDestroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sentCommandsGoOutAsFramesAndTheDevicesRunDataComesBack() {
        // the device echoes a config into its run data (A001) with its battery level
        sim.on(0x40, body -> {
            // Both replies are sent per command: 0xA040 for the command itself, then run data
            // 0xA001 that copies the first two body bytes and adds battery 87.
            sim.send(0xA040, new byte[0]);
            sim.send(0xA001, new byte[]{body[0], body[1], 87});
        });
        String[] commands = {"{\"Power\":1,\"Mode\":3}", "{\"Power\":0,\"Mode\":2}"};
        for (int i = 0; i < commands.length; i++) {
            AtomicReference<Object> out = new AtomicReference<>();
            delegate.send(commands[i], 64, result(out));
            int n = i + 1;
            // Waiting for n JSON entries as well as the callback makes each pass read its own run
            // data: for i = 1 the expected Mode is 3 - 1 = 2 and Power 1 - 1 = 0.
            waitFor(() -> out.get() != null && view.json.size() == n);
            assertEquals("ok", out.get());
            String[] run = view.json.get(i).split(" ", 2);
            assertEquals("a001", run[0]);
            JsonObject data = new JsonParser().parse(run[1]).getAsJsonObject();
            assertEquals(3 - i, data.get("Mode").getAsInt());
            assertEquals(1 - i, data.get("Power").getAsInt());
            assertEquals(87, data.get("Battery").getAsInt());
        }
        // the run data is acknowledged (0041)
        waitFor(() -> sim.received.contains(0x41));
    }

    @Test
    public void unansweredCommandTimesOutAndEmptyJsonIsRefused() {
        AtomicReference<Object> out = new AtomicReference<>();
        delegate.send("{\"Power\":1}", 64, result(out));
        // The frame must have reached the device before the clock is moved, otherwise the timeout
        // would be counted from a later start.
        waitFor(() -> sim.received.contains(0x40));
        // No handler answers 0x40 in this test, so advancing Robolectric's clock six seconds lets
        // the delegate's timeout fire without waiting in real time.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        waitFor(() -> out.get() != null);
        assertEquals("Timeout Exception Occurred!", ((Throwable) out.get()).getMessage());

        AtomicReference<Object> empty = new AtomicReference<>();
        // An empty string is refused with its own message rather than being sent.
        delegate.send("", 64, result(empty));
        waitFor(() -> empty.get() != null);
        assertEquals("json is null.", ((Throwable) empty.get()).getMessage());
    }

    @Test
    public void historyIsFetchedRecordByRecordUploadedAndCleared() {
        // the device sends record i on request (0031 [i]) and the next one once i is acknowledged (0033 [i, 0])
        byte[][] records = {{1, 2, 3, 4}, {5, 6}, {7, 8, 9}};
        // Records are numbered from 1; the reply is a two-byte prefix whose second byte is the
        // index, then the record, e.g. i = 2 gives {0, 2, 5, 6}.
        java.util.function.IntConsumer record = i -> {
            byte[] reply = new byte[records[i - 1].length + 2];
            reply[1] = (byte) i;
            System.arraycopy(records[i - 1], 0, reply, 2, records[i - 1].length);
            sim.send(0xA031, reply);
        };
        sim.on(0x30, body -> sim.send(0xA030, new byte[]{0, 0, 0, 9, 0, 3}));
        // Only the first record is requested with 0x31; body[1] carries the index asked for.
        sim.on(0x31, body -> record.accept(body[1]));
        sim.on(0x33, body -> {
            // Each acknowledgement of record i brings record i + 1, until the third and last is
            // acknowledged.
            if (body[1] < records.length) record.accept(body[1] + 1);
        });
        sim.on(0x35, body -> sim.send(0xA035, new byte[0]));
        List<Integer> progress = new CopyOnWriteArrayList<>();
        AtomicReference<byte[]> finished = new AtomicReference<>();
        // 49 is 0x31 written in decimal, the command the record handler above listens on.
        delegate.send(49, new IHetHistoryListener() {
            @Override
            public void receiveFinish(byte[] data) {
                finished.set(data);
            }

            @Override
            public void onFail(String message) {
            }

            @Override
            public void onProgress(int p) {
                progress.add(p);
            }
        }, result(new AtomicReference<>()), false);
        // Waiting for 0x35 as well ensures the final step after the download reached the device.
        waitFor(() -> finished.get() != null && sim.received.contains(0x35));
        byte[] all = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        assertArrayEquals(all, finished.get());
        // The expected values equal i * 100 / 3 in integer division for i = 1, 2, 3: 33, 66 and
        // 100.
        assertEquals("[33, 66, 100]", progress.toString());
        @SuppressWarnings("unchecked")
        Map<String, ByteArrayOutputStream> uploads = (Map<String, ByteArrayOutputStream>) cloud.state.parts.get("bleHistory");
        // The shared cloud keeps uploads by key, so this device's upload is found under its own
        // id.
        assertArrayEquals(all, uploads.get(bean.getDeviceId() + "/4").toByteArray());
        // One 0x31 but three 0x33 show that records two and three were driven by acknowledgements
        // and that the last record was acknowledged too.
        assertEquals(1, sim.received.stream().filter(c -> c == 0x31).count());
        assertEquals(3, sim.received.stream().filter(c -> c == 0x33).count());
    }
}
