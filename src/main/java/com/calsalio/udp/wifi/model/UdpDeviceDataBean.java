package com.calsalio.udp.wifi.model;

import java.io.Serializable;

/**
 * The device fields of a UDP frame header, plus the address the frame came from.
 */
public class UdpDeviceDataBean implements Serializable {
    private byte packetStart = PacketModel.HEAD_OPEN;
    private byte protocolVersion = 1;
    private int customerId;
    private int deviceType;
    private int deviceSubType;
    private String deviceMac;
    private int frameSN;
    private short commandType;
    private String ip;
    private int port;

    public boolean isOpenProtocol() {
        return packetStart == PacketModel.HEAD_OPEN;
    }

    public byte getPacketStart() {
        return packetStart;
    }

    public void setPacketStart(byte packetStart) {
        this.packetStart = packetStart;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getFrameSN() {
        return frameSN;
    }

    public void setFrameSN(int frameSN) {
        this.frameSN = frameSN;
    }

    public short getCommandType() {
        return commandType;
    }

    public void setCommandType(short commandType) {
        this.commandType = commandType;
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
        return "UdpDeviceDataBean{type=" + deviceType + ", subType=" + deviceSubType + ", customerId=" + customerId
                + ", mac=" + deviceMac + ", cmd=0x" + Integer.toHexString(commandType & 0xFFFF)
                + ", " + ip + ":" + port + "}";
    }
}
