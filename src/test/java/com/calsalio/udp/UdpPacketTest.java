/*
 * Covers the LAN protocol layers bottom up. The tests check PacketUtils framing both ways and its
 * refusal of corrupted or short frames, the two ModuleCommand config body formats, and
 * SmartLinkSender's coding of SSID and password in packet lengths. A last test runs a loopback
 * exchange in which a plain socket plays the device: it sends an announcement to the app's port,
 * expects BindDataInteractions to report the device, then reads the config sent back. tearDown
 * closes the socket and unbinds the UdpDataManager singleton.
 */
package com.calsalio.udp;

import com.calsalio.bind.logic.api.bind.modules.wifi.SmartLinkSender;
import com.calsalio.module.util.ModuleCommand;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.UdpSettings;
import com.calsalio.udp.core.smartlink.BindDataInteractions;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;
import com.calsalio.udp.wifi.packet.factory.vopen.GenerateOpenPacket;
import com.calsalio.udp.wifi.utils.ByteUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The LAN wire format: frames, the config body, smartlink lengths, and BindDataInteractions on a
 * real socket.
 */
@RunWith(RobolectricTestRunner.class)
public class UdpPacketTest {
    private DatagramSocket device;

    @After
    public void tearDown() {
        if (device != null) device.close();
        UdpDataManager.getInstance().unBind(RuntimeEnvironment.getApplication());
    }

    @Test
    public void framesRoundTripAndBadOnesAreDropped() {
        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setCustomerId(7);
        info.setDeviceType(6);
        info.setDeviceSubType(0x12);
        info.setDeviceMac("ac:cf:23:a1:b2:c3");
        info.setFrameSN(99);
        info.setCommandType((short) 0x8100);
        PacketModel out = new PacketModel();
        out.setDeviceInfo(info);
        out.setBody(new byte[]{1, 2, 3});
        PacketUtils.out(out);
        byte[] f = out.getData();
        // The frame opens with 0x5A, and byte 31 holds 0x81, the high byte of command 0x8100.
        assertEquals(38, f.length);
        assertEquals((byte) 0x5A, f[0]);
        assertEquals((byte) 0x81, f[31]);

        PacketModel in = PacketUtils.in(f, "127.0.0.1", 5000);
        assertEquals((short) 0x8100, in.getCommand());
        // The MAC comes back as upper-case hex with no separators.
        assertEquals("ACCF23A1B2C3", in.getMacAddr());
        assertEquals(0x12, in.getDeviceInfo().getDeviceSubType());
        assertEquals(7, in.getDeviceInfo().getCustomerId());
        // The port is the one passed to in(), not read from the frame.
        assertEquals(5000, in.getDeviceInfo().getPort());
        assertArrayEquals(new byte[]{1, 2, 3}, in.getBody());

        byte[] bad = f.clone();
        // One flipped bit at index 34, or one missing trailing byte, makes in() return null.
        bad[34] ^= 1;
        assertNull(PacketUtils.in(bad, "127.0.0.1", 5000));
        assertNull(PacketUtils.in(Arrays.copyOf(f, 37), "127.0.0.1", 5000));

        GenerateOpenPacket g = new GenerateOpenPacket();
        g.setFrameNo(5);
        PacketModel scan = g.generate((short) 0x9400);
        PacketUtils.out(scan);
        assertEquals(35, scan.getData().length);
        // The generator's frame number survives the round trip as frameSN.
        assertEquals(5, PacketUtils.in(scan.getData(), "h", 1).getDeviceInfo().getFrameSN());
    }

    @Test
    public void configBodyCarriesServerAndKey() throws IOException {
        byte[] open = ModuleCommand.packageHetDevConfigData("192.168.1.9", "127.0.0.1", (short) 8090, "abc", true);
        // Open format: the two addresses as four bytes each in argument order, port 8090 as
        // big-endian 0x1F 0x9A, then the key's length and its bytes.
        assertArrayEquals(new byte[]{(byte) 192, (byte) 168, 1, 9, 127, 0, 0, 1, 0x1F, (byte) 0x9A, 3, 'a', 'b', 'c'}, open);
        byte[] old = ModuleCommand.packageHetDevConfigData("1.2.3.4", "5.6.7.8", (short) 1, "00112233445566778899aabbccddeeff", false);
        // Old format: the key must be 32 hex digits, giving 4 + 4 + 2 + 16 = 26 bytes, the last
        // being the key's final 0xff.
        assertEquals(26, old.length);
        assertEquals((byte) 0xFF, old[25]);
        try {
            // A key that isn't hex throws an IOException that carries a message.
            ModuleCommand.packageHetDevConfigData("1.2.3.4", "5.6.7.8", (short) 1, "not-hex", false);
            fail();
        } catch (IOException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    @Test
    public void smartlinkCodesTheRouterInLengths() {
        int[] lengths = new SmartLinkSender("t", 515).lengths("ab", "1");
        // guide, then ssidLen, 'a', 'b', passLen, '1', crc8
        assertEquals(10, lengths.length);
        // The guide ends at index 3 with 512, and data starts at index 4.
        assertEquals(512, lengths[3]);
        // Each data length is 76 plus 256 times its position in the payload plus the byte. ssidLen
        // 2 at position 0 gives 78, 'a' at position 1 gives 76 + 256 + 97, and passLen 1 at
        // position 3 gives 76 + 768 + 1.
        assertEquals(76 + 2, lengths[4]);
        assertEquals(76 + 256 + 'a', lengths[5]);
        assertEquals(76 + 3 * 256 + 1, lengths[7]);
        byte[] p = SmartLinkSender.payload("ab", "1");
        // The payload's last byte is crc8 over all the bytes before it.
        assertEquals(SmartLinkSender.crc8(p, p.length - 1), p[p.length - 1]);
    }

    @Test
    public void announcementsAreDiscoveredAndTheConfigReachesTheDevice() throws Exception {
        // A loopback socket on a free port plays the device; the 3 s timeout keeps receive from
        // hanging if no config comes.
        device = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        device.setSoTimeout(3000);
        // The app's listening port is set through this property before the service starts.
        System.setProperty(UdpSettings.APP_PORT, String.valueOf(freePort()));
        AtomicReference<UdpDeviceDataBean> found = new AtomicReference<>();
        // The discovery callback stores the device, and the loop below polls for it for up to 3 s.
        BindDataInteractions lan = new BindDataInteractions(found::set);
        lan.startUdpService(RuntimeEnvironment.getApplication());

        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setDeviceType(7);
        info.setDeviceSubType(1);
        info.setDeviceMac("ACCF23A1B2C7");
        info.setCommandType(BindDataInteractions.CMD_ANNOUNCE);
        PacketModel a = new PacketModel();
        a.setDeviceInfo(info);
        PacketUtils.out(a);
        device.send(new DatagramPacket(a.getData(), a.getData().length, InetAddress.getByName("127.0.0.1"), UdpSettings.appPort()));
        long end = System.currentTimeMillis() + 3000;
        while (found.get() == null && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(7, found.get().getDeviceType());
        // Port and IP are those the announcement datagram came from.
        assertEquals(device.getLocalPort(), found.get().getPort());
        assertEquals("127.0.0.1", found.get().getIp());

        // The config is sent to the device socket's port.
        lan.startConfigDeviceModule("127.0.0.1", (short) 8090, "key1", "127.0.0.1", true, device.getLocalPort());
        DatagramPacket p = new DatagramPacket(new byte[512], 512);
        device.receive(p);
        // The packet is cut to the received length, since the 512-byte buffer holds zeros past the
        // datagram.
        PacketModel cfg = PacketUtils.in(Arrays.copyOf(p.getData(), p.getLength()), "127.0.0.1", p.getPort());
        assertEquals(BindDataInteractions.CMD_CONFIG_OPEN, cfg.getCommand());
        // In the open body the key follows 4 + 4 + 2 + 1 = 11 bytes of addresses, port and key
        // length, so its 4 bytes start at offset 11.
        assertEquals("key1", new String(cfg.getBody(), 11, 4, "UTF-8"));
        // macToByte and byteToMac together turn a lower-case dashed MAC into bare upper-case hex.
        assertEquals("ACCF23A1B2C7", ByteUtils.byteToMac(ByteUtils.macToByte("ac-cf-23-a1-b2-c7")));
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the system choose a port; the socket closes on return, leaving only
        // the number.
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }
}
