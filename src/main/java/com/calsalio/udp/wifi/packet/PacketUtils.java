package com.calsalio.udp.wifi.packet;

import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.nio.ByteBuffer;

/**
 * Builds and reads UDP frames. Layout (big-endian; groups as esptouch.Main prints them):
 * <pre>
 * head(1: 0x5A open, 0xF2 old) | length(2, whole frame) | version(1) reserved(1)
 * | customerId(4) deviceType(2) deviceSubType(1) reserved(1) | mac(6) | frameSN(4)
 * | reserved(8) | command(2) | body(n) | crc16(2, CCITT over bytes 1..end of body)
 * </pre>
 */
public class PacketUtils {
    public static final int HEADER_LENGTH = 33;
    public static final int MIN_LENGTH = HEADER_LENGTH + 2;

    /**
     * Builds the frame of packet (deviceInfo + body) into packet.data.
     */
    public static void out(PacketModel packet) {
        if (packet == null) {
            return;
        }
        UdpDeviceDataBean info = packet.getDeviceInfo();
        if (info == null) {
            info = new UdpDeviceDataBean();
            packet.setDeviceInfo(info);
        }
        byte[] body = packet.getBody() == null ? new byte[0] : packet.getBody();
        ByteBuffer bb = ByteBuffer.allocate(MIN_LENGTH + body.length);
        bb.put(info.getPacketStart() == PacketModel.HEAD_OLD ? PacketModel.HEAD_OLD : PacketModel.HEAD_OPEN);
        bb.putShort((short) (MIN_LENGTH + body.length));
        bb.put(info.getProtocolVersion());
        bb.put((byte) 0);
        bb.putInt(info.getCustomerId());
        bb.putShort((short) info.getDeviceType());
        bb.put((byte) info.getDeviceSubType());
        bb.put((byte) 0);
        bb.put(ByteUtils.macToByte(info.getDeviceMac()));
        bb.putInt(info.getFrameSN());
        bb.put(new byte[8]);
        bb.putShort(info.getCommandType());
        bb.put(body);
        byte[] frame = bb.array();
        int crc = crc16(frame, 1, frame.length - 3);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        packet.setData(frame);
    }

    /**
     * Reads a received frame; null when it is not one (head, length or checksum wrong).
     */
    public static PacketModel in(byte[] frame, String ip, int port) {
        if (frame == null || frame.length < MIN_LENGTH) {
            return null;
        }
        if (frame[0] != PacketModel.HEAD_OPEN && frame[0] != PacketModel.HEAD_OLD) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.wrap(frame);
        byte head = bb.get();
        int length = bb.getShort() & 0xFFFF;
        if (length != frame.length) {
            return null;
        }
        int crc = ((frame[length - 2] & 0xFF) << 8) | (frame[length - 1] & 0xFF);
        if (crc != crc16(frame, 1, length - 3)) {
            return null;
        }
        UdpDeviceDataBean info = new UdpDeviceDataBean();
        info.setPacketStart(head);
        info.setProtocolVersion(bb.get());
        bb.get();
        info.setCustomerId(bb.getInt());
        info.setDeviceType(bb.getShort() & 0xFFFF);
        info.setDeviceSubType(bb.get() & 0xFF);
        bb.get();
        byte[] mac = new byte[6];
        bb.get(mac);
        info.setDeviceMac(ByteUtils.byteToMac(mac));
        info.setFrameSN(bb.getInt());
        bb.position(bb.position() + 8);
        info.setCommandType(bb.getShort());
        info.setIp(ip);
        info.setPort(port);
        byte[] body = new byte[length - MIN_LENGTH];
        bb.get(body);

        PacketModel packet = new PacketModel();
        packet.setDeviceInfo(info);
        packet.setBody(body);
        packet.setData(frame);
        packet.setIp(ip);
        packet.setPort(port);
        return packet;
    }

    /**
     * CRC-16/CCITT-FALSE of count bytes from offset.
     */
    public static int crc16(byte[] b, int offset, int count) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + count; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
