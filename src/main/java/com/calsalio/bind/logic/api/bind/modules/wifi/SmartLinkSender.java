package com.calsalio.bind.logic.api.bind.modules.wifi;

import com.calsalio.log.Logc;
import com.calsalio.udp.core.UdpSettings;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * Smartlink: tells devices that are not yet on the network the router's SSID and password. A
 * device listening in monitor mode sees only the lengths of the phone's UDP datagrams, so the
 * data is coded in lengths. One round: four guide datagrams (lengths guide, guide-1, guide-2,
 * guide-3), then one datagram per byte i of
 * <pre>ssidLen(1) | ssid | passLen(1) | pass | crc8(1, poly 0x31, over the bytes before)</pre>
 * with length 76 + (i % 4) * 256 + byte. Rounds repeat until stop. Datagrams go to the LAN
 * broadcast address (smart.lan.host when set) on UdpSettings.smartlinkPort().
 */
public class SmartLinkSender {
    public static final int DATA_BASE = 76;
    private static final int GAP_MS = 5;

    private final int guide;
    private final String name;
    private volatile Thread thread;
    private volatile boolean running;

    public SmartLinkSender(String name, int guide) {
        this.name = name;
        this.guide = guide;
    }

    public static byte[] payload(String ssid, String pass) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] s = ssid == null ? new byte[0] : ssid.getBytes(utf8);
        byte[] p = pass == null ? new byte[0] : pass.getBytes(utf8);
        byte[] out = new byte[s.length + p.length + 3];
        out[0] = (byte) s.length;
        System.arraycopy(s, 0, out, 1, s.length);
        out[1 + s.length] = (byte) p.length;
        System.arraycopy(p, 0, out, 2 + s.length, p.length);
        out[out.length - 1] = crc8(out, out.length - 1);
        return out;
    }

    public static byte crc8(byte[] b, int count) {
        int crc = 0;
        for (int i = 0; i < count; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x31) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }

    /**
     * The datagram lengths of one round.
     */
    public int[] lengths(String ssid, String pass) {
        byte[] data = payload(ssid, pass);
        int[] lengths = new int[4 + data.length];
        for (int i = 0; i < 4; i++) {
            lengths[i] = guide - i;
        }
        for (int i = 0; i < data.length; i++) {
            lengths[4 + i] = DATA_BASE + (i % 4) * 256 + (data[i] & 0xFF);
        }
        return lengths;
    }

    public synchronized void start(final String ssid, final String pass) {
        stop();
        final int[] lengths = lengths(ssid, pass);
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    String lan = UdpSettings.lanHost();
                    InetAddress target = InetAddress.getByName(lan != null ? lan : "255.255.255.255");
                    byte[] buf = new byte[2048];
                    while (running) {
                        for (int len : lengths) {
                            if (!running) {
                                break;
                            }
                            socket.send(new DatagramPacket(buf, len, target, UdpSettings.smartlinkPort()));
                            Thread.sleep(GAP_MS);
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (Exception e) {
                    Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, name + " smartlink: " + e.getMessage());
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
        Logc.i(Logc.HetLogRecordTag.INFO_WIFI, name + " smartlink started for " + ssid);
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
