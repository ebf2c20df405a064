// Stand-in for a local gateway (device type 80) on the LAN settings: it answers the app's
// discover broadcast (0x9400) with 0x9200 carrying its server address and its product id, and its
// HTTP poll (GET /<version>/gateway/<vendor>/hdl on smart.gateway.port) with the sub-device joining it.
package devicesim;

import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/** Frames as in WifiDeviceSim; the 0x9200 body is server IPv4(4) port(2) productId(4). */
public class GatewaySim {
    public static final int TYPE = 80;
    private final String host;
    private final int devicePort;
    private final String mac;
    private final int productId;
    private final String serverIp;
    private final int serverPort;
    private volatile boolean running;
    private DatagramSocket socket;
    private HttpServer http;
    private volatile String joining;

    public GatewaySim(String host, int devicePort, String mac, int productId, String serverIp, int serverPort) {
        this.host = host;
        this.devicePort = devicePort;
        this.mac = mac;
        this.productId = productId;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }

    /** A gateway on the LAN settings (smart.lan.host, smart.udp.device.port; see UdpSettings). */
    public static GatewaySim fromSettings(String mac, int productId, String serverIp, int serverPort) {
        String lan = com.calsalio.udp.core.UdpSettings.lanHost();
        return new GatewaySim(lan == null ? "127.0.0.1" : lan, com.calsalio.udp.core.UdpSettings.devicePort(), mac, productId, serverIp, serverPort);
    }

    /** A sub-device (zigbee) is joining: the HTTP poll answers it. */
    public GatewaySim joining(int type, int subType, int productId, String mac) {
        joining = "{\"code\":0,\"msg\":\"\",\"data\":{\"deviceTypeId\":" + type + ",\"deviceSubtypeId\":" + subType
                + ",\"productId\":" + productId + ",\"deviceMacAddr\":\"" + mac + "\"}}";
        return this;
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(host, com.calsalio.udp.core.UdpSettings.gatewayPort()), 0);
        http.createContext("/", ex -> {
            String json = joining;
            boolean hdl = ex.getRequestURI().getPath().endsWith("/hdl");
            byte[] body = (json != null ? json : "{\"code\":100022000,\"msg\":\"no device is joining\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(hdl ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        running = true;
        socket = new DatagramSocket(new InetSocketAddress(host, devicePort));
        socket.setSoTimeout(200);
        Thread t = new Thread(this::listen, "sim-gateway");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
        if (socket != null) socket.close();
        if (http != null) http.stop(0);
    }

    private void listen() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (Exception e) {
                return;
            }
            ByteBuffer bb = ByteBuffer.wrap(p.getData(), 0, p.getLength());
            int len = bb.getShort(1) & 0xFFFF;
            if (len != p.getLength() || len < 35 || (bb.getShort(len - 2) & 0xFFFF) != WifiDeviceSim.crc16(p.getData(), 1, len - 3)) continue;
            if ((bb.getShort(31) & 0xFFFF) != 0x9400) continue;
            try {
                byte[] f = frame();
                socket.send(new DatagramPacket(f, f.length, p.getSocketAddress()));
            } catch (Exception e) {
                return;
            }
        }
    }

    private byte[] frame() throws Exception {
        ByteBuffer body = ByteBuffer.allocate(10);
        body.put(InetAddress.getByName(serverIp).getAddress()).putShort((short) serverPort).putInt(productId);
        ByteBuffer bb = ByteBuffer.allocate(45);
        bb.put((byte) 0x5A).putShort((short) 45).put((byte) 1).put((byte) 0);
        bb.putInt(1).putShort((short) TYPE).put((byte) 1).put((byte) 0);
        for (int i = 0; i < 6; i++) bb.put((byte) Integer.parseInt(mac.substring(i * 2, i * 2 + 2), 16));
        bb.putInt(0).put(new byte[8]).putShort((short) 0x9200).put(body.array());
        byte[] f = bb.array();
        int crc = WifiDeviceSim.crc16(f, 1, f.length - 3);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }
}
