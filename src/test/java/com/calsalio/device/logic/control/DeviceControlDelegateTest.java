/*
 * Tests DeviceControlDelegate on the seed device "10001-cabinet", with a fresh DeviceCloud per
 * test. setUp fetches the device as the app lists it, creates the delegate, attaches the recording
 * View and resumes it, then waits until run data, config data and a warm update have all reached
 * the view and the delegate holds a device config. The tests cover a send through the cloud whose
 * result comes back in later data, screen updates held back after a send, the offline and online
 * transitions, a device removed from the account, and the same control over UDP on the LAN with a
 * local socket playing the device. Waits go through DeviceCloud.waitFor, which idles the main
 * looper between checks.
 */
package com.calsalio.device.logic.control;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.DeviceCloud;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Control round trip through DeviceControlDelegate (cloud and LAN), the hold-back and the status codes. */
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

        /**
         * Reads from the newest run update; callers rely on setUp having waited for at least one,
         * as an empty list would throw.
         */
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
        // Waiting for all four conditions means each test starts from a device whose run, config
        // and warm data have already reached the view.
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
        // The freshly started seed device reports 0 for this value.
        assertEquals(0, delegate.getDeviceConfig().getRomupdate());
        AtomicReference<Object> out = new AtomicReference<>();
        delegate.send("{\"stop\":2,\"WorkMode\":3,\"updateFlag\":\"0300\"}", result(out), false);
        DeviceCloud.waitFor(() -> out.get() != null);
        assertEquals("ok", out.get());
        // The cloud keeps what was sent, checked directly in its device data.
        assertEquals(3, cloud.devices.data(CABINET, "config").get("WorkMode").getAsInt());
        // The run data only reflects the send once a later poll fetches it, hence a wait rather
        // than a plain assertion.
        DeviceCloud.waitFor(() -> view.lastRun("CurrentWorkMode") == 3);
        DeviceCloud.waitFor(() -> view.configs.get(view.configs.size() - 1).get("stop").getAsInt() == 2);
    }

    @Test
    public void screenUpdatesAreHeldBackFiveSecondsAfterASend() throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        // Unlike the other sends this one passes true as the last argument.
        delegate.send("{\"LogoBrightness\":80,\"updateFlag\":\"8000\"}", result(out), true);
        DeviceCloud.waitFor(() -> out.get() != null);
        int runs = view.runs.size();
        // Real time passes here while the main looper is not idled; the count taken before the
        // sleep must still hold after idling.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        assertEquals(runs, view.runs.size());
        // Advancing Robolectric's clock five seconds ends the hold-back, after which a run update
        // carries the new brightness under the key "Logobrigtness".
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        DeviceCloud.waitFor(() -> view.runs.size() > runs && view.lastRun("Logobrigtness") == 80);
    }

    @Test
    public void offlineDeviceIsReportedOnceAndRefusesControl() throws Exception {
        cloud.devices.setOnline(CABINET, false);
        DeviceCloud.waitFor(() -> view.offline.get() == 1);
        AtomicReference<Object> out = new AtomicReference<>();
        // A control sent while the device is offline has to end in a failure.
        delegate.send("{\"stop\":1,\"updateFlag\":\"0100\"}", result(out), false);
        DeviceCloud.waitFor(() -> out.get() != null);
        assertTrue(out.get() instanceof Throwable);
        // Extra time and another looper pass would show a repeated offline report; the count must
        // stay at 1.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, view.offline.get());
        cloud.devices.setOnline(CABINET, true);
        // The count reaches 2 because setUp already saw the first online event.
        DeviceCloud.waitFor(() -> view.online.get() == 2);
    }

    @Test
    public void removedDeviceReportsThatItDoesNotExist() {
        // Removing the device from the server's list for user 10001 is enough for the delegate to
        // report an error on its next fetch.
        cloud.server.state.devices("10001").removeIf(d -> CABINET.equals(d.get("deviceId").getAsString()));
        DeviceCloud.waitFor(() -> view.notExist.get() > 0);
    }

    /** A device frame of the cabinet (type 6, subtype 1) with a body coded by the loaded protocol. */
    private static byte[] frame(int command, String json) throws Exception {
        PacketDataBean data = new PacketDataBean();
        data.setJson(json);
        data.setCommand((short) command);
        data.setDeviceType((short) 6);
        data.setDeviceSubType((byte) 1);
        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setDeviceType(6);
        info.setDeviceSubType(1);
        info.setDeviceMac("A0B1C2D3E401");
        info.setCommandType((short) command);
        PacketModel packet = new PacketModel();
        packet.setDeviceInfo(info);
        packet.setBody(ProtocolManager.getInstance().encode(data));
        PacketUtils.out(packet);
        return packet.getData();
    }

    @Test
    public void onTheLanDataAndControlGoOverUdp() throws Exception {
        // The app's UDP port is only known from the socket field, read by reflection; renaming
        // that field breaks this test.
        Field f = UdpDataManager.class.getDeclaredField("socket");
        f.setAccessible(true);
        int appPort = ((DatagramSocket) f.get(UdpDataManager.getInstance())).getLocalPort();
        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // A three-second timeout makes receive throw SocketTimeoutException rather than hang
            // if no config frame arrives.
            device.setSoTimeout(3000);
            byte[] run = frame(ProtocolManager.CMD_RUN, "{\"CurrentWorkMode\":5,\"CurrentTemp\":130}");
            device.send(new DatagramPacket(run, run.length, InetAddress.getByName("127.0.0.1"), appPort));
            // The LAN run frame alone changes the view, without the cloud.
            DeviceCloud.waitFor(() -> view.lastRun("CurrentWorkMode") == 5);

            AtomicReference<Object> out = new AtomicReference<>();
            delegate.send("{\"stop\":2,\"WorkMode\":4,\"updateFlag\":\"0300\"}", result(out), false);
            PacketModel got;
            // Other frames the app sends are skipped until the config command arrives.
            do {
                DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
                device.receive(in);
                got = PacketUtils.in(Arrays.copyOf(in.getData(), in.getLength()), "127.0.0.1", in.getPort());
            } while (got.getCommand() != ProtocolManager.CMD_CONFIG);
            // Decoding needs the same command, type and subtype the frame was built with.
            PacketDataBean body = new PacketDataBean();
            body.setBody(got.getBody());
            body.setCommand((short) ProtocolManager.CMD_CONFIG);
            body.setDeviceType((short) 6);
            body.setDeviceSubType((byte) 1);
            assertEquals(4, new JsonParser().parse(ProtocolManager.getInstance().decode(body)).getAsJsonObject().get("WorkMode").getAsInt());
            // The received frame is sent back unchanged as the device's answer, after which the
            // send callback reports "ok".
            byte[] ack = got.getData();
            device.send(new DatagramPacket(ack, ack.length, InetAddress.getByName("127.0.0.1"), appPort));
            DeviceCloud.waitFor(() -> out.get() != null);
            assertEquals("ok", out.get());
            // The cloud still holds WorkMode 1, so this control went over UDP only and never
            // reached the cloud.
            assertEquals(1, cloud.devices.data(CABINET, "config").get("WorkMode").getAsInt());
        }
    }
}
