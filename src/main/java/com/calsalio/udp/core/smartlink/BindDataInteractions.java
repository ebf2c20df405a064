package com.calsalio.udp.core.smartlink;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.log.Logc;
import com.calsalio.module.util.ModuleCommand;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.UdpSettings;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.core.smartlink.bind.OnDeviceDiscoverListener;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.utils.ByteUtils;

/**
 * The LAN side of a WiFi bind: device announcements (0x0001 reply, 0x0400 broadcast), the config
 * command that tells a found device its server and key (0x0200 open / 0x4010 old), and the AP
 * exchange (0x8100 router to the device, 0x8200 device got it).
 */
public class BindDataInteractions {
    public static final short CMD_DISCOVER_REPLY = 0x0001;
    public static final short CMD_ANNOUNCE = 0x0400;
    public static final short CMD_CONFIG_OPEN = 0x0200;
    public static final short CMD_CONFIG_OLD = 0x4010;
    public static final short CMD_AP_ROUTER = (short) 0x8100;
    public static final short CMD_AP_ROUTER_ACK = (short) 0x8200;

    private final OnDeviceDiscoverListener<UdpDeviceDataBean> onDeviceDiscoverListener;
    private OnDeviceRecvSsidListener onDeviceRecvSsidListener;

    private final IObserver observer = new IObserver() {
        @Override
        public void receive(PacketModel packet) {
            UdpDeviceDataBean device = packet.getDeviceInfo();
            if (device == null || ByteUtils.isNull(device.getDeviceMac())) {
                return;
            }
            short cmd = packet.getCommand();
            if (cmd == CMD_DISCOVER_REPLY || cmd == CMD_ANNOUNCE) {
                if (onDeviceDiscoverListener != null) {
                    onDeviceDiscoverListener.onDiscover(device);
                }
            } else if (cmd == CMD_AP_ROUTER_ACK) {
                OnDeviceRecvSsidListener listener = onDeviceRecvSsidListener;
                if (listener != null) {
                    listener.onResult(device);
                }
            }
        }
    };

    public BindDataInteractions(OnDeviceDiscoverListener<UdpDeviceDataBean> onDeviceDiscoverListener) {
        this.onDeviceDiscoverListener = onDeviceDiscoverListener;
    }

    public void setOnDeviceRecvSsidListener(OnDeviceRecvSsidListener onDeviceRecvSsidListener) {
        this.onDeviceRecvSsidListener = onDeviceRecvSsidListener;
    }

    public void startUdpService(Context context) throws Exception {
        UdpDataManager.getInstance().init(context, observer);
    }

    /**
     * Sends the config command to the device at devIp:devPort (the devices' port when 0).
     */
    public void startConfigDeviceModule(String serverIp, short serverPort, String userKey, String devIp, boolean open, int devPort) {
        if (TextUtils.isEmpty(devIp)) {
            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "config: device ip is empty");
            return;
        }
        try {
            byte[] body = ModuleCommand.packageHetDevConfigData(devIp, serverIp, serverPort, userKey, open);
            UdpDeviceDataBean info = new UdpDeviceDataBean();
            info.setPacketStart(open ? PacketModel.HEAD_OPEN : PacketModel.HEAD_OLD);
            info.setCommandType(open ? CMD_CONFIG_OPEN : CMD_CONFIG_OLD);
            info.setFrameSN(ByteUtils.calcFrameNumber());
            PacketModel packet = new PacketModel();
            packet.setDeviceInfo(info);
            packet.setBody(body);
            packet.setIp(devIp);
            packet.setPort(devPort > 0 ? devPort : UdpSettings.devicePort());
            UdpDataManager.getInstance().send(packet);
            Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "config sent to " + devIp + ":" + packet.getPort());
        } catch (Exception e) {
            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "config send failed: " + e.getMessage());
        }
    }

    /**
     * Leaves the LAN socket (other users of it keep it).
     */
    public void stopConfigDeviceModule(Context context) {
        UdpDataManager.getInstance().unBind(context, observer);
    }

    /**
     * Sends the router (body) to a device hot spot at ip.
     */
    public void send8100Data(String ip, byte[] data) {
        try {
            UdpDeviceDataBean info = new UdpDeviceDataBean();
            info.setCommandType(CMD_AP_ROUTER);
            info.setFrameSN(ByteUtils.calcFrameNumber());
            PacketModel packet = new PacketModel();
            packet.setDeviceInfo(info);
            packet.setBody(data);
            packet.setIp(ip);
            packet.setPort(UdpSettings.devicePort());
            UdpDataManager.getInstance().send(packet);
        } catch (Exception e) {
            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "8100 send failed: " + e.getMessage());
        }
    }
}
