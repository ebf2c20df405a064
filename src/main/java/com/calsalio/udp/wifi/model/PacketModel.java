package com.calsalio.udp.wifi.model;

import com.calsalio.udp.wifi.utils.ByteUtils;

/**
 * One UDP frame: the header fields (deviceInfo), the body, the whole frame (data) and the peer
 * address. PacketUtils turns one form into the other.
 */
public class PacketModel {
    /** Head of the open protocol frame. */
    public static final byte HEAD_OPEN = (byte) 0x5A;
    /** Head of the older protocol frame (same layout). */
    public static final byte HEAD_OLD = (byte) 0xF2;

    private UdpDeviceDataBean deviceInfo;
    private byte[] body;
    private byte[] data;
    private String ip;
    private int port;

    public short getCommand() {
        return deviceInfo == null ? 0 : deviceInfo.getCommandType();
    }

    public UdpDeviceDataBean getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(UdpDeviceDataBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getMacAddr() {
        return deviceInfo == null ? null : deviceInfo.getDeviceMac();
    }

    public byte getPacketStart() {
        return deviceInfo == null ? 0 : deviceInfo.getPacketStart();
    }

    public int getProtocolVersion() {
        return deviceInfo == null ? 0 : deviceInfo.getProtocolVersion();
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "PacketModel{" + deviceInfo + ", " + ip + ":" + port + ", body=" + ByteUtils.toHexString(body) + "}";
    }
}
