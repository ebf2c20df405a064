// Stand-in for a WiFi device (shoe cabinet, humidifier, mini) in smartlink or AP bind, on 127.0.0.1:
// it takes the router from the phone's smartlink datagrams, from 0x8100 through its own hot spot or
// from its hot spot's web form, announces itself over UDP, takes the config command and registers
// with the cloud stand-in.
package devicesim;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Wire formats (the app's side: SmartLinkSender, PacketUtils, ModuleCommand):
 * <ul>
 * <li>smartlink: four guide datagrams of falling lengths, then per byte i of
 * [ssidLen|ssid|passLen|pass|crc8] one datagram of length 76 + (i % 4) * 256 + byte.</li>
 * <li>frames: 5A/F2 | len(2) | ver | 0 | customerId(4) type(2) subType(1) 0 | mac(6) | sn(4) |
 * 0(8) | cmd(2) | body | crc16 CCITT over bytes 1..end of body.</li>
 * <li>announce 0x0400 (empty body) to the app's port every 300 ms until configured;
 * config 0x0200 (key as len+ASCII) / 0x4010 (key as 16 bytes): devIp(4) serverIp(4) port(2) key.</li>
 * <li>own hot spot: 0x8100 body bindCode(8) security(1) ssidLen(1) passLen(1) ssid pass, answered
 * with 0x8200; the device then reports to the cloud (AppGlobalHost) under the bind code, unannounced.</li>
 * <li>hot spot web form: POST smart.ap.url/boafrm/... WifiRepeater_ssid, WifiRepeater_key.</li>
 * </ul>
 * Once the router is known (and matches the expected one, if given) the device is "on the LAN".
 */
public class WifiDeviceSim {
    private final String host;
    private final int smartlinkPort;
    private final int devicePort;
    private final int appPort;
    private final String mac;
    private final int customerId;
    private final int type;
    private final int subType;
    private String expectSsid;
    private String expectPass;
    private boolean ownAp;
    private boolean webForm;
    private HttpServer form;

    private volatile boolean running;
    private volatile String ssid;
    private volatile String pass;
    private volatile String bindCode;
    private volatile String registeredKey;
    private volatile String lastError;
    private DatagramSocket linkSocket;
    private DatagramSocket lanSocket;

    public WifiDeviceSim(String host, int smartlinkPort, int devicePort, int appPort, String mac, int customerId, int type, int subType) {
        this.host = host;
        this.smartlinkPort = smartlinkPort;
        this.devicePort = devicePort;
        this.appPort = appPort;
        this.mac = mac;
        this.customerId = customerId;
        this.type = type;
        this.subType = subType;
    }

    /**
     * A device on the LAN settings (smart.lan.host, smart.smartlink.port, smart.udp.device.port,
     * smart.udp.port; see UdpSettings).
     */
    public static WifiDeviceSim fromSettings(String mac, int type, int subType) {
        String host = com.calsalio.udp.core.UdpSettings.lanHost();
        return new WifiDeviceSim(host == null ? "127.0.0.1" : host, com.calsalio.udp.core.UdpSettings.smartlinkPort(),
                com.calsalio.udp.core.UdpSettings.devicePort(), com.calsalio.udp.core.UdpSettings.appPort(), mac, 1, type, subType);
    }

    /** Runs one device alone: MAC TYPE SUBTYPE (e.g. ACCF23A1B2C3 6 1), until killed. */
    public static void main(String[] args) throws Exception {
        WifiDeviceSim sim = fromSettings(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        sim.start();
        System.out.println("device " + args[0] + " waits for smartlink on port " + sim.smartlinkPort);
        Thread.currentThread().join();
    }

    /** Only this router is joined (a wrong password keeps the device off the LAN). */
    public WifiDeviceSim expectRouter(String ssid, String pass) {
        this.expectSsid = ssid;
        this.expectPass = pass;
        return this;
    }

    /** In AP mode: takes the router as 0x8100 through its own hot spot, not by smartlink. */
    public WifiDeviceSim ownAp() {
        ownAp = true;
        return this;
    }

    /** Its hot spot serves a web form (at smart.ap.url) that takes the router, not smartlink. */
    public WifiDeviceSim webForm() {
        webForm = true;
        return this;
    }

    /** Takes the router and bind code over another link (BLE), then reports under the code. */
    public void takeRouter(String ssid, String pass, String code) {
        running = true;
        bindCode = code;
        router(ssid, pass);
    }

    public void start() throws Exception {
        running = true;
        lanSocket = new DatagramSocket(new InetSocketAddress(host, devicePort));
        lanSocket.setSoTimeout(200);
        thread("sim-lan", this::listenLan);
        if (webForm) {
            URL ap = new URL(com.calsalio.udp.core.UdpSettings.apUrl());
            form = HttpServer.create(new InetSocketAddress(ap.getHost(), ap.getPort() < 0 ? 80 : ap.getPort()), 0);
            form.createContext("/boafrm/", ex -> {
                java.util.Map<String, String> f = new java.util.HashMap<>();
                for (String kv : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                    String[] p = kv.split("=", 2);
                    f.put(java.net.URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? java.net.URLDecoder.decode(p[1], "UTF-8") : "");
                }
                boolean ok = "4".equals(f.get("Setting_value")) && f.get("WifiRepeater_ssid") != null;
                ex.sendResponseHeaders(ok ? 200 : 400, -1);
                ex.close();
                if (ok) router(f.get("WifiRepeater_ssid"), f.getOrDefault("WifiRepeater_key", ""));
            });
            form.start();
        } else if (!ownAp) {
            linkSocket = new DatagramSocket(new InetSocketAddress(host, smartlinkPort));
            linkSocket.setSoTimeout(200);
            thread("sim-smartlink", this::listenSmartlink);
        }
    }

    public void stop() {
        running = false;
        if (linkSocket != null) linkSocket.close();
        if (lanSocket != null) lanSocket.close();
        if (form != null) form.stop(0);
    }

    public String getSsid() {
        return ssid;
    }

    public String getPass() {
        return pass;
    }

    /** The key it registered with, once registered. */
    public String getRegisteredKey() {
        return registeredKey;
    }

    public String getLastError() {
        return lastError;
    }

    private void listenSmartlink() {
        byte[] buf = new byte[2048];
        int[] last = new int[4];
        int seen = 0;
        byte[] data = null;
        int n = 0;
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                linkSocket.receive(p);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (Exception e) {
                return;
            }
            int len = p.getLength();
            last[seen++ % 4] = len;
            if (seen >= 4 && isGuide(last, seen)) {
                data = new byte[256 * 2 + 3];
                n = 0;
                continue;
            }
            if (data == null || ssid != null) continue;
            int v = len - 76;
            if (v < 0 || v / 256 != n % 4 || n >= data.length) {
                data = null;
                continue;
            }
            data[n++] = (byte) (v % 256);
            int ssidLen = data[0] & 0xFF;
            if (n > ssidLen + 1) {
                int passLen = data[ssidLen + 1] & 0xFF;
                if (n == ssidLen + passLen + 3) {
                    if (crc8(data, n - 1) == data[n - 1]) router(new String(data, 1, ssidLen, StandardCharsets.UTF_8),
                            new String(data, ssidLen + 2, passLen, StandardCharsets.UTF_8));
                    data = null;
                }
            }
        }
    }

    // the last four lengths fall by one each
    private static boolean isGuide(int[] last, int seen) {
        int a = last[(seen - 4) % 4];
        for (int i = 1; i < 4; i++) {
            if (last[(seen - 4 + i) % 4] != a - i) return false;
        }
        return a >= 400;
    }

    private void router(String s, String p) {
        if (expectSsid != null && (!expectSsid.equals(s) || !expectPass.equals(p))) {
            lastError = "cannot join " + s + " with that password";
            return;
        }
        pass = p;
        ssid = s;
        thread("sim-announce", bindCode != null ? this::report : this::announce);
    }

    // on the router: reports to the cloud under the bind code until a bind waits for it
    private void report() {
        while (running && registeredKey == null) {
            if (register(com.calsalio.basic.constact.AppGlobalHost.getHost(), "bindCode", bindCode)) return;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void announce() {
        while (running && registeredKey == null) {
            try {
                byte[] f = frame((short) 0x0400, new byte[0]);
                lanSocket.send(new DatagramPacket(f, f.length, InetAddress.getByName(host), appPort));
                Thread.sleep(300);
            } catch (Exception e) {
                return;
            }
        }
    }

    private void listenLan() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                lanSocket.receive(p);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (Exception e) {
                return;
            }
            ByteBuffer bb = ByteBuffer.wrap(p.getData(), 0, p.getLength());
            int head = bb.get(0) & 0xFF;
            int len = bb.getShort(1) & 0xFFFF;
            if ((head != 0x5A && head != 0xF2) || len != p.getLength() || len < 35) continue;
            int crc = bb.getShort(len - 2) & 0xFFFF;
            if (crc != crc16(p.getData(), 1, len - 3)) continue;
            int cmd = bb.getShort(31) & 0xFFFF;
            if (cmd == 0x8100 && ownAp && ssid == null && len >= 46) {
                int ssidLen = bb.get(42) & 0xFF;
                int passLen = bb.get(43) & 0xFF;
                if (44 + ssidLen + passLen > len - 2) continue;
                try {
                    byte[] f = frame((short) 0x8200, new byte[0]);
                    lanSocket.send(new DatagramPacket(f, f.length, p.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
                bindCode = new String(p.getData(), 33, 8, StandardCharsets.US_ASCII);
                router(new String(p.getData(), 44, ssidLen, StandardCharsets.UTF_8), new String(p.getData(), 44 + ssidLen, passLen, StandardCharsets.UTF_8));
            } else if ((cmd == 0x0200 || cmd == 0x4010) && ssid != null && registeredKey == null) {
                byte[] body = new byte[len - 35];
                System.arraycopy(p.getData(), 33, body, 0, body.length);
                config(body, head == 0x5A);
            }
        }
    }

    private void config(byte[] body, boolean open) {
        if (body.length < 11) return;
        String server = (body[4] & 0xFF) + "." + (body[5] & 0xFF) + "." + (body[6] & 0xFF) + "." + (body[7] & 0xFF);
        int port = ((body[8] & 0xFF) << 8) | (body[9] & 0xFF);
        String key;
        if (open) {
            int n = body[10] & 0xFF;
            key = new String(body, 11, Math.min(n, body.length - 11), StandardCharsets.UTF_8);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 10; i < body.length; i++) sb.append(String.format("%02x", body[i] & 0xFF));
            key = sb.toString();
        }
        register("https://" + server + ":" + port, "userKey", key);
    }

    // POSTs the device's report to the cloud at url; true once the cloud has taken it
    private boolean register(String url, String field, String value) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/stub/device/register").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("mac=" + URLEncoder.encode(mac, "UTF-8") + "&" + field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            String answer = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
            if (answer.contains("\"code\":0")) {
                registeredKey = value;
                return true;
            }
            lastError = answer;
        } catch (Exception e) {
            lastError = e.toString();
        }
        return false;
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream i = in) {
            byte[] b = new byte[1024];
            for (int k; (k = i.read(b)) > 0; ) bos.write(b, 0, k);
        }
        return bos.toByteArray();
    }

    private byte[] frame(short cmd, byte[] body) {
        ByteBuffer bb = ByteBuffer.allocate(35 + body.length);
        bb.put((byte) 0x5A).putShort((short) (35 + body.length)).put((byte) 1).put((byte) 0);
        bb.putInt(customerId).putShort((short) type).put((byte) subType).put((byte) 0);
        for (int i = 0; i < 6; i++) bb.put((byte) Integer.parseInt(mac.substring(i * 2, i * 2 + 2), 16));
        bb.putInt(0).put(new byte[8]).putShort(cmd).put(body);
        byte[] f = bb.array();
        int crc = crc16(f, 1, f.length - 3);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    static int crc16(byte[] b, int off, int count) {
        int crc = 0xFFFF;
        for (int i = off; i < off + count; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    static byte crc8(byte[] b, int count) {
        int crc = 0;
        for (int i = 0; i < count; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x31) & 0xFF : (crc << 1) & 0xFF;
        }
        return (byte) crc;
    }

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
