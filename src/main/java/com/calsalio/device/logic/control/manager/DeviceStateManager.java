/*
 * Tracks which registered devices are reachable on the LAN and sends them encoded control data
 * over UDP. Packets from UdpDataManager arrive in onPacket. It refreshes the matching Device
 * record, marks it online, settles pending sends, and decodes config, run and error bodies for
 * observers whose target MAC matches. A daemon keep-alive thread, started by startUdpService,
 * marks silent devices offline, queries online ones and fails pending sends that time out. The
 * keepAlive map, the observer list and the pending list are shared by callers, the receive path
 * and the keep-alive thread, hence the concurrent collections and volatile fields.
 */
package com.calsalio.device.logic.control.manager;

import com.calsalio.basic.AppDelegate;
import com.calsalio.device.logic.control.manager.ob.IDeviceObserver;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.wifi.callback.OnSendListener;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.factory.vopen.GenerateOpenPacket;
import com.calsalio.udp.wifi.utils.ByteUtils;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

/**
 * 局域网（小循环）设备状态：登记保活的设备每 KEEPALIVE_INTERVAL 发一次运行数据查询（0x0105），
 * 设备的任何一帧都表示它在局域网在线，超过 ONLINE_TIMEOUT 没有收到即离线。
 * 设备上报的控制（0x0104）、运行（0x0105）、故障（0x0106）数据按协议解码后交给对应 mac 的观察者；
 * 下发控制数据为 0x0104，设备回 0x0104 即发送成功。
 */
public class DeviceStateManager {

    /**
     * Minimum gap between run queries to one online device, in milliseconds; the loop wakes every
     * 500 ms, so a query goes out 3000 to 3500 ms after the previous one.
     */
    static final long KEEPALIVE_INTERVAL = 3000;
    /**
     * A device silent for more than 10000 ms is marked offline on the next loop pass, so up to
     * about 10.5 s after its last frame.
     */
    static final long ONLINE_TIMEOUT = 10000;
    /**
     * A pending send older than 3000 ms fails with a TimeoutException on the next loop pass.
     */
    static final long SEND_TIMEOUT = 3000;

    private static volatile DeviceStateManager instance;

    private final List<IDeviceObserver> observers = new CopyOnWriteArrayList<>();
    /** mac（大写，无分隔符）-> 最后收到的帧头；未收到过为 null */
    private final Map<String, Device> keepAlive = new ConcurrentHashMap<>();
    /**
     * Sends waiting for the device's 0x0104 reply; each entry is removed exactly once, either by a
     * reply or by the timeout.
     */
    private final List<PendingSend> pending = new CopyOnWriteArrayList<>();
    private Thread keepAliveThread;
    /**
     * Read and written only under the instance lock in start and stop, so repeated calls are
     * ignored.
     */
    private boolean started;

    private final IObserver receiver = new IObserver() {
        @Override
        public void receive(PacketModel packet) {
            onPacket(packet);
        }
    };

    public static DeviceStateManager getInstance() {
        if (instance == null) {
            synchronized (DeviceStateManager.class) {
                if (instance == null) {
                    instance = new DeviceStateManager();
                }
            }
        }
        return instance;
    }

    /** 打开 UDP 并开始保活 */
    public synchronized void startUdpService() {
        if (started) {
            return;
        }
        // If UDP init throws, started stays false and no thread starts, so a later call tries
        // again.
        try {
            UdpDataManager.getInstance().init(AppDelegate.getAppContext(), receiver);
        } catch (Exception e) {
            Logc.e("DeviceStateManager", "udp start failed: " + e);
            return;
        }
        started = true;
        keepAliveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                keepAliveLoop();
            }
        }, "device-keepalive");
        keepAliveThread.setDaemon(true);
        keepAliveThread.start();
    }

    public synchronized void stopUdpService() {
        if (!started) {
            return;
        }
        started = false;
        // Interrupting lets keepAliveLoop exit at its loop check or its sleep.
        keepAliveThread.interrupt();
        keepAliveThread = null;
        UdpDataManager.getInstance().unBind(AppDelegate.getAppContext());
    }

    public void registerKeepAlive(String mac) {
        if (mac != null) {
            // putIfAbsent keeps an existing record, so registering twice does not reset its online
            // state.
            keepAlive.putIfAbsent(key(mac), new Device());
        }
    }

    public void unRegisterKeepAlive(String mac) {
        if (mac != null) {
            // Removing the record stops the queries and makes later frames from that MAC ignored;
            // no offline notice is sent.
            keepAlive.remove(key(mac));
        }
    }

    public void registerObserver(IDeviceObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(IDeviceObserver observer) {
        observers.remove(observer);
    }

    /** 设备在局域网在线 */
    public boolean isUdp(String mac) {
        Device device = mac == null ? null : keepAlive.get(key(mac));
        // False both for an unregistered MAC and for one that has not been heard from yet.
        return device != null && device.online;
    }

    /**
     * 按协议编码 json 并经局域网下发；编码失败抛 EncodeException，设备不在局域网时抛异常
     */
    public void send(String json, byte[] userKey, String mac, OnSendListener listener) throws Exception {
        Device device = mac == null ? null : keepAlive.get(key(mac));
        // Only a device that has sent a frame has the type, address and port needed to build the
        // packet.
        if (device == null || !device.online) {
            throw new Exception(mac + " is not on the LAN");
        }
        PacketDataBean data = new PacketDataBean();
        data.setJson(json);
        data.setCommand((short) ProtocolManager.CMD_CONFIG);
        data.setDeviceType((short) device.info.getDeviceType());
        data.setDeviceSubType((byte) device.info.getDeviceSubType());
        data.setDeviceMac(mac);
        byte[] body = ProtocolManager.getInstance().encode(data);
        // The frame number is stored with the listener, but onPacket settles entries by MAC only:
        // any 0x0104 from that device completes every pending send to it.
        int frame = ByteUtils.calcFrameNumber();
        PacketModel packet = packet(device, (short) ProtocolManager.CMD_CONFIG, body, frame);
        // Registered before sending so that a quick reply cannot arrive before the pending entry
        // exists.
        if (listener != null) {
            pending.add(new PendingSend(key(mac), frame, listener));
        }
        UdpDataManager.getInstance().send(packet);
    }

    private PacketModel packet(Device device, short command, byte[] body, int frame) {
        // Builds the header from the last received frame's device info and addresses it to the IP
        // and port that frame came from.
        GenerateOpenPacket generator = new GenerateOpenPacket();
        generator.setFrameNo(frame);
        PacketModel packet = generator.generate(command);
        UdpDeviceDataBean info = packet.getDeviceInfo();
        info.setDeviceMac(device.info.getDeviceMac());
        info.setDeviceType(device.info.getDeviceType());
        info.setDeviceSubType(device.info.getDeviceSubType());
        info.setCustomerId(device.info.getCustomerId());
        info.setProtocolVersion(device.info.getProtocolVersion());
        packet.setBody(body);
        packet.setIp(device.ip);
        packet.setPort(device.port);
        return packet;
    }

    private void onPacket(PacketModel packet) {
        String mac = packet.getMacAddr();
        Device device = mac == null ? null : keepAlive.get(key(mac));
        if (device == null) {
            return;
        }
        // Info, address and time are written before online is set, so code that sees online also
        // sees them.
        device.info = packet.getDeviceInfo();
        device.ip = packet.getIp();
        device.port = packet.getPort();
        device.lastSeen = System.currentTimeMillis();
        // Only the change from offline to online notifies observers, not every frame.
        if (!device.online) {
            device.online = true;
            notifyOnline(mac, true);
        }
        int command = packet.getCommand() & 0xFFFF;
        if (command == ProtocolManager.CMD_CONFIG) {
            for (PendingSend send : pending) {
                // remove returning true means this thread took the entry, so the keep-alive
                // timeout cannot also report it.
                if (send.mac.equals(key(mac)) && pending.remove(send)) {
                    send.listener.onSendSucess(send.frame, packet);
                }
            }
        }
        // Frames with other commands still count as proof of life above but are not decoded.
        if (command != ProtocolManager.CMD_CONFIG && command != ProtocolManager.CMD_RUN && command != ProtocolManager.CMD_ERROR) {
            return;
        }
        // An empty body, such as a bare query, is not decoded.
        if (packet.getBody() == null || packet.getBody().length == 0) {
            return;
        }
        PacketDataBean data = new PacketDataBean();
        data.setBody(packet.getBody());
        data.setCommand((short) command);
        data.setDeviceType((short) device.info.getDeviceType());
        data.setDeviceSubType((byte) device.info.getDeviceSubType());
        data.setDeviceMac(mac);
        String json = ProtocolManager.getInstance().decode(data);
        // A body the protocol cannot decode is dropped without notice.
        if (json == null) {
            return;
        }
        // Observers get the MAC as bytes alongside the decoded JSON.
        byte[] devId = ByteUtils.macToByte(mac);
        for (IDeviceObserver observer : targets(mac)) {
            if (command == ProtocolManager.CMD_CONFIG) {
                observer.onConfigReceive(devId, json);
            } else if (command == ProtocolManager.CMD_RUN) {
                observer.onRunReceive(devId, json);
            } else {
                observer.onErrorReceive(devId, json);
            }
        }
    }

    private void keepAliveLoop() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                long now = System.currentTimeMillis();
                for (Map.Entry<String, Device> e : keepAlive.entrySet()) {
                    Device device = e.getValue();
                    // Checked before the query, so a device that has just timed out is not
                    // queried.
                    if (device.online && now - device.lastSeen > ONLINE_TIMEOUT) {
                        device.online = false;
                        notifyOnline(e.getKey(), false);
                    }
                    // Only devices already online are queried; a registered device becomes online
                    // only when a frame from it arrives.
                    if (device.online && now - device.lastQuery >= KEEPALIVE_INTERVAL) {
                        device.lastQuery = now;
                        try {
                            // An empty-bodied run query; any reply refreshes lastSeen.
                            UdpDataManager.getInstance().send(packet(device, (short) ProtocolManager.CMD_RUN, new byte[0], ByteUtils.calcFrameNumber()));
                        } catch (Exception ex) {
                            Logc.e("DeviceStateManager", "keep alive: " + ex);
                        }
                    }
                }
                for (PendingSend send : pending) {
                    // Measured from the time the entry was created.
                    if (now - send.time > SEND_TIMEOUT && pending.remove(send)) {
                        send.listener.onSendFailed(send.frame, null, new TimeoutException("no answer from " + send.mac));
                    }
                }
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            // 停止
        }
    }

    private void notifyOnline(String mac, boolean online) {
        for (IDeviceObserver observer : targets(mac)) {
            observer.onDeviceOnlineListener(online, mac);
        }
    }

    private List<IDeviceObserver> targets(String mac) {
        List<IDeviceObserver> list = new ArrayList<>();
        for (IDeviceObserver observer : observers) {
            String target = observer.getTargetDeviceMacAddress();
            // Both MACs are normalised, so an observer's "aa:bb:cc:dd:ee:ff" matches an incoming
            // "AABBCCDDEEFF".
            if (target != null && key(target).equals(key(mac))) {
                list.add(observer);
            }
        }
        return list;
    }

    private static String key(String mac) {
        // Drops every non-hex character and upper-cases the rest; for example "aa-bb-cc-dd-ee-ff"
        // becomes "AABBCCDDEEFF". A null argument throws.
        return mac.replaceAll("[^0-9a-fA-F]", "").toUpperCase();
    }

    /**
     * Per-MAC LAN state; the fields are volatile because the receive path writes them while the
     * keep-alive thread and callers read them.
     */
    private static class Device {
        volatile boolean online;
        volatile long lastSeen;
        volatile long lastQuery;
        volatile UdpDeviceDataBean info;
        volatile String ip;
        volatile int port;
    }

    /**
     * One send awaiting the device's 0x0104 reply; time is the creation moment used for the
     * timeout.
     */
    private static class PendingSend {
        final String mac;
        final int frame;
        final OnSendListener listener;
        final long time = System.currentTimeMillis();

        PendingSend(String mac, int frame, OnSendListener listener) {
            this.mac = mac;
            this.frame = frame;
            this.listener = listener;
        }
    }
}
