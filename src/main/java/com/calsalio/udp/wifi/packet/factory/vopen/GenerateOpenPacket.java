package com.calsalio.udp.wifi.packet.factory.vopen;

import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

/**
 * Builds open-protocol (0x5A) frames with no body and no address: UdpDataManager broadcasts them.
 */
public class GenerateOpenPacket {
    private int frameNo;

    public void setFrameNo(int frameNo) {
        this.frameNo = frameNo;
    }

    public PacketModel generate(short command) {
        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setPacketStart(PacketModel.HEAD_OPEN);
        info.setCommandType(command);
        info.setFrameSN(frameNo);
        PacketModel packet = new PacketModel();
        packet.setDeviceInfo(info);
        packet.setBody(new byte[0]);
        return packet;
    }
}
