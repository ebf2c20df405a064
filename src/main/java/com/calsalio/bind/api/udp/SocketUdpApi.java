/*
 * Connects the app's UDP callback interface to the UdpDataManager singleton. startUdp stores the
 * listener, initialises the manager with the application context and passes this object as its
 * data interceptor; stopUdp unbinds the manager and clears the interceptor. The send overloads
 * either forward raw bytes or first build a PacketModel with one of the private pack helpers, from
 * an ip/port pair or from a ModuleBean. Incoming packets reach receive, are filtered in
 * parsePackets and, when the listener accepts the command, are turned into a ModuleBean by
 * convertUdpData. Exceptions from the manager are printed and swallowed, so callers get no failure
 * signal.
 */
package com.calsalio.bind.api.udp;

import com.calsalio.basic.AppDelegate;
import com.calsalio.log.Logc;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.api.callback.OnUdpDataListener;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;
import com.calsalio.udp.wifi.utils.ByteUtils;

public class SocketUdpApi implements ISocketUdpApi, IObserver {

    /**
     * Set by startUdp and left in place by stopUdp; parsePackets checks it for null before every
     * use.
     */
    private OnUdpDataListener onUdpDataListener;


    @Override
    public void startUdp(OnUdpDataListener onUdpDataListener) {
        // Stored before init, so the listener is in place even if init or interceptor registration
        // throws.
        this.onUdpDataListener = onUdpDataListener;
        try {
            UdpDataManager.getInstance().init(AppDelegate.getAppContext());
            // receive is this class's IObserver override, and this object is what the manager is
            // given here.
            UdpDataManager.getInstance().setDataInterceptor(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopUdp() {
        try {
            UdpDataManager.getInstance().unBind(AppDelegate.getAppContext());
            // Runs after unBind; if unBind throws, this line is skipped and the interceptor stays
            // set.
            UdpDataManager.getInstance().setDataInterceptor(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void send(String ip, int port, byte[] data) {
        // Raw form: the bytes go out exactly as given with no header, and the hex log runs even
        // when the send threw.
        PacketModel packetModel = new PacketModel();
        packetModel.setData(data);
        packetModel.setIp(ip);
        packetModel.setPort(port);
        try {
            UdpDataManager.getInstance().send(packetModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logc.i(ip + ":" + port + " " + ByteUtils.toHexString(data));
    }

    @Override
    public void send(String ip, int port, short cmd, byte[] data) {
        try {
            // The log reads packetModel.getData() after pack has called PacketUtils.out, not the
            // body argument; nothing is logged if pack or send throws.
            PacketModel packetModel = pack(ip, port, cmd, data);
            UdpDataManager.getInstance().send(packetModel);
            Logc.i(ip + ":" + port + " " + ByteUtils.toHexString(packetModel.getData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void send(ModuleBean moduleBean, short cmd, byte[] data) {
        // A null bean returns silently; otherwise the raw body is logged, even when packing or
        // sending failed.
        if (moduleBean == null) return;
        try {
            UdpDataManager.getInstance().send(pack(moduleBean, cmd, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logc.i("send:" + ByteUtils.toHexString(data));
    }

    @Override
    public void send(Object packet) {

        // Anything that is not a PacketModel, including null, is dropped without a log line.
        if (packet == null || !(packet instanceof PacketModel)) {
            return;
        }
        try {
            PacketModel packetModel = (PacketModel) packet;
            Logc.i("send:" + packetModel.toString());
            UdpDataManager.getInstance().send(packetModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receive(PacketModel packet) {
        if (packet == null) return;
        int command = packet.getCommand();
        parsePackets(command, packet);
    }

    /**
     * Drops packets with no device info or whose device MAC ByteUtils.isNull reports as null. It
     * then asks the listener's isCmd: both 1 and -1 pass the converted ModuleBean to
     * onUdpDataRecv, with 1 also logging the body in hex, and every other result is dropped.
     */
    private void parsePackets(int command, PacketModel pInfo) {
        if (pInfo == null) return;
        UdpDeviceDataBean devBean = pInfo.getDeviceInfo();
        if (devBean == null) return;
        if (ByteUtils.isNull(devBean.getDeviceMac())) {
            return;
        }
        if (onUdpDataListener != null) {
            // 0: 忽略数据
            int iResult = onUdpDataListener.isCmd(pInfo.getCommand());
            // Example: isCmd returning 0 or 2 takes neither branch, so onUdpDataRecv is never
            // called for that packet.
            if (iResult == 1) {
                //不需要特殊处理,当作通用指令处理
                Logc.e("parsePackets:" + ByteUtils.toHexString(pInfo.getData()));
                onUdpDataListener.onUdpDataRecv(convertUdpData(pInfo));
            } else if (iResult == -1) {
                //不认识的指令,当作通用指令处理
                onUdpDataListener.onUdpDataRecv(convertUdpData(pInfo));
            }
        }


    }

    /**
     * Copies addressing and header fields into a new ModuleBean and attaches the whole PacketModel
     * as its data. Device type and subtype are set only when device info is present. The protocol
     * version is narrowed to a byte, so 0x101 becomes 0x01.
     */
    private ModuleBean convertUdpData(PacketModel pInfo) {
        if (pInfo == null) return null;

        ModuleBean moduleBean = new ModuleBean();
        moduleBean.setCommand(pInfo.getCommand());
        moduleBean.setDevMacAddr(pInfo.getMacAddr());
        moduleBean.setIp(pInfo.getIp());
        moduleBean.setPort(pInfo.getPort());
        moduleBean.setProtocolHead(pInfo.getPacketStart());
        moduleBean.setProtocolVersion((byte) pInfo.getProtocolVersion());
        if (pInfo.getDeviceInfo() != null) {
            moduleBean.setDevType(pInfo.getDeviceInfo().getDeviceType());
            moduleBean.setDevSubType(pInfo.getDeviceInfo().getDeviceSubType());
        }
        moduleBean.setData(pInfo);

        return moduleBean;
    }

    /**
     * Takes the protocol head and version from the bean, for example one built by convertUdpData.
     * The MAC stays null, cmd becomes the command type, and PacketUtils.out is applied before the
     * packet is returned; a null bean throws here.
     */
    private PacketModel pack(ModuleBean bean, short cmd, byte[] data) {
        Logc.i("pack info :" + ByteUtils.toHexStrings(data));
        PacketModel packet = new PacketModel();
        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setDeviceMac(null);
        info.setPacketStart(bean.getProtocolHead());
        info.setProtocolVersion(bean.getProtocolVersion());
        info.setCommandType(cmd);

        packet.setDeviceInfo(info);
        packet.setIp(bean.getIp());
        packet.setPort(bean.getPort());
        packet.setBody(data);

        PacketUtils.out(packet);
        return packet;
    }

    /**
     * Uses the fixed PacketModel.HEAD_OPEN head and sets no protocol version. The frame serial
     * from ByteUtils.calcFrameShort is masked to 16 bits, so -1 becomes 65535.
     */
    private PacketModel pack(String ip, int port, short cmd, byte[] data) {
        Logc.i("pack info :" + ByteUtils.toHexStrings(data));
        PacketModel packet = new PacketModel();
        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setDeviceMac(null);
        info.setPacketStart(PacketModel.HEAD_OPEN);
        info.setCommandType(cmd);
        int frame = ByteUtils.calcFrameShort();
        info.setFrameSN(frame & 0xFFFF);

        packet.setDeviceInfo(info);
        packet.setIp(ip);
        packet.setPort(port);
        packet.setBody(data);
        PacketUtils.out(packet);
        return packet;
    }
}
