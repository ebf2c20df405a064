/*
 * Robolectric tests of ProtocolManager using the protocol list that DeviceCloud serves for product
 * 2347. Because ProtocolManager is a singleton, auto update-flag calculation is switched on before
 * each test and off after it. The tests cover the hex updateFlag derived from the fields sent, and
 * the cases where calcUpdateFlag gives null. They also encode a config body and decode it back,
 * and expect EncodeException for values that do not fit and for an unknown command.
 */
package com.calsalio.xml.protocol;

import com.calsalio.device.DeviceCloud;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.PacketDataBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The protocol rules: update flag calculation (CalcUpdateFlagEncoder) and the body coding. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerTest {
    private DeviceCloud cloud;
    /**
     * A shared singleton: settings changed here outlive the test, which is why tearDown turns
     * auto-calculation off again.
     */
    private final ProtocolManager pm = ProtocolManager.getInstance();

    @Before
    public void setUp() {
        cloud = new DeviceCloud();
        String json = DeviceCloud.await(DeviceApi.getApi().getProtocolListByProductId("2347", "", 0));
        pm.loadFromJson(RuntimeEnvironment.getApplication(), json);
        pm.setAutoCalcUpdateFlag(true);
    }

    @After
    public void tearDown() {
        pm.setAutoCalcUpdateFlag(false);
        cloud.stop();
    }

    /** A config packet of the shoe cabinet (device type 6, subtype 1). */
    private static PacketDataBean cabinet(String json) {
        PacketDataBean p = new PacketDataBean();
        p.setJson(json);
        p.setDeviceType((short) 6);
        p.setDeviceSubType((byte) 1);
        return p;
    }

    private String flag(String json) {
        String out = pm.calcUpdateFlag(cabinet(json));
        // null from calcUpdateFlag is passed on unchanged; otherwise only the computed updateFlag
        // string is returned.
        return out == null ? null : new JsonParser().parse(out).getAsJsonObject().get("updateFlag").getAsString();
    }

    @Test
    public void updateFlagSetsTheBitOfEachFieldSentLowByteFirst() {
        // As the expected values show, stop and WorkMode set bits 0 and 1, giving 0x03 in the
        // first byte, so "0300". LogoBrightness sets bit 7 (0x80 first byte), and
        // CleanStatisticalInfo sets bit 11 (0x08 in the second byte).
        assertEquals("0300", flag("{\"stop\":2,\"WorkMode\":3}"));
        assertEquals("8000", flag("{\"LogoBrightness\":60}"));
        assertEquals("0008", flag("{\"CleanStatisticalInfo\":1}"));
        JsonObject out = new JsonParser().parse(pm.calcUpdateFlag(cabinet("{\"SetHottest\":50}"))).getAsJsonObject();
        assertEquals(50, out.get("SetHottest").getAsInt());
        // The result keeps the sent field and adds only updateFlag, so it has exactly two members.
        assertEquals(2, out.size());
    }

    @Test
    public void updateFlagIsLeftAloneWhenGivenOffOrUnknown() {
        // A packet that already carries an updateFlag gets null, meaning the given flag is kept.
        assertNull(pm.calcUpdateFlag(cabinet("{\"stop\":2,\"updateFlag\":\"0100\"}")));
        assertNull(flag("{\"NotAField\":1}"));
        PacketDataBean other = cabinet("{\"stop\":2}");
        other.setDeviceType((short) 99);
        // Device type 99 has no protocol loaded, so no flag can be computed.
        assertNull(pm.calcUpdateFlag(other));
        pm.setAutoCalcUpdateFlag(false);
        assertNull(pm.calcUpdateFlag(cabinet("{\"stop\":2}")));
    }

    @Test
    public void bodyEncodesInFieldOrderAndDecodesBack() throws Exception {
        PacketDataBean p = cabinet("{\"stop\":2,\"WorkMode\":3,\"SetHottest\":50,\"updateFlag\":\"0301\"}");
        p.setCommand((short) ProtocolManager.CMD_CONFIG);
        byte[] body = pm.encode(p);
        // The body is 16 bytes. stop = 2 and WorkMode = 3 come first, six zero bytes stand for
        // fields not sent, and SetHottest = 50 is the ninth byte. The last two bytes are the
        // update flag 0x03 0x01, in the order written in "0301".
        assertEquals(16, body.length);
        assertArrayEquals(new byte[]{2, 3, 0, 0, 0, 0, 0, 0, 50}, java.util.Arrays.copyOf(body, 9));
        assertArrayEquals(new byte[]{3, 1}, java.util.Arrays.copyOfRange(body, 14, 16));
        p.setBody(body);
        JsonObject back = new JsonParser().parse(pm.decode(p)).getAsJsonObject();
        assertEquals(3, back.get("WorkMode").getAsInt());
        assertEquals(50, back.get("SetHottest").getAsInt());
        // Decoding turns the two flag bytes back into the same "0301" string.
        assertEquals("0301", back.get("updateFlag").getAsString());
    }

    @Test
    public void encodeRefusesValuesThatDoNotFitAndUnknownDevices() {
        // 300 does not fit the field's byte, and "on" is not a number; encoding must refuse both.
        for (PacketDataBean p : new PacketDataBean[]{cabinet("{\"SetHottest\":300}"), cabinet("{\"stop\":\"on\"}")}) {
            p.setCommand((short) ProtocolManager.CMD_CONFIG);
            try {
                pm.encode(p);
                fail();
            } catch (EncodeException expected) {
            }
        }
        PacketDataBean unknown = cabinet("{\"stop\":1}");
        // Command 0x0999 is not in the loaded protocol, so encoding this packet must fail as well.
        unknown.setCommand((short) 0x0999);
        try {
            pm.encode(unknown);
            fail();
        } catch (EncodeException expected) {
        }
    }
}
