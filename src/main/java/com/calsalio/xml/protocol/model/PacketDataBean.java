/*
 * Carries one packet through ProtocolManager, which reads json when encoding, body when decoding,
 * and the command, type, subtype and dataVersion to pick a definition.
 */
package com.calsalio.xml.protocol.model;

/**
 * 编解码的一包数据：json 或数据体，以及查找协议用的指令、设备类型、数据版本
 */
public class PacketDataBean {

    private String json;
    private byte[] body;
    /**
     * Signed short; ProtocolManager reads it as unsigned with & 0xFFFF, and calcUpdateFlag treats
     * 0 as 0x0104.
     */
    private short command;
    private String deviceMac;
    private short deviceType;
    /**
     * Signed byte, read as 0 to 255 through & 0xFF.
     */
    private byte deviceSubType;
    /**
     * First part of the version key; a value of 0 lets calcUpdateFlag substitute the matched
     * entry's productVersion.
     */
    private int dataVersion;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public short getCommand() {
        return command;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public byte getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(byte deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }
}
