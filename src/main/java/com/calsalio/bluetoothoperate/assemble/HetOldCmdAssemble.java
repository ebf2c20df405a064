/*
 * Builds an older frame layout with no checksum: start byte 0xF2, a zero byte, firmware version,
 * another zero byte, protocol version, encryption type, a two-byte command flag, device ID, time
 * zone, GMT time, a two-byte total length, the payload and end byte 0xF3. deviceID and timeGMT
 * have no defaults, so they must be set through their setters or the Builder before
 * assembleCommand, or putting them into the buffer fails. The finished frame is logged in hex
 * before it is returned.
 */
package com.calsalio.bluetoothoperate.assemble;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.listener.IHetCmdAssemble;
import com.calsalio.log.Logc;

import java.nio.ByteBuffer;

/**
 * 设备模块组包，用户可以继承{@link BaseCmdAssemble}类来重写组包方式
 */
public class HetOldCmdAssemble extends BaseCmdAssemble implements IHetCmdAssemble {

    @Override
    public void setDataLength(byte[] dataLength) {
        if (dataLength != null)
            this.dataLength = dataLength.clone();
    }

    @Override
    public void setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    @Override
    public void setCommandFlag(byte[] commandFlag) {
        if (commandFlag != null)
            this.commandFlag = commandFlag.clone();
    }

    @Override
    public byte[] assembleCommand() {
        // The 25 fixed bytes assume device ID and GMT time together fill 13, since the other fixed
        // fields take 12; longer arrays overflow the buffer and shorter ones leave zero bytes
        // after the end flag.
        int packetLength = 25;
        if (data != null) {
            packetLength = packetLength + data.length;
            // Here the length field is the whole frame size rather than the payload size; a 5-byte
            // payload gives 30.
            dataLength = ConvertUtil.intToBytesHigh(packetLength, 2); //长度为整包长度
        } else {
            dataLength = ConvertUtil.intToBytesHigh(packetLength, 2); //长度为整包长度
        }

        ByteBuffer buffer = ByteBuffer.allocate(packetLength);
        buffer.put(startFlag);
        buffer.put((byte) 0x00);
        buffer.put(deviceFirmwareVersion);
        buffer.put((byte) 0x00);
        buffer.put(protocolVersion);
        buffer.put(encryptType);
        if (commandFlag != null)
            buffer.put(commandFlag);
        else
            buffer.put(new byte[2]);
        buffer.put(deviceID);
        buffer.put(timeZone);
        buffer.put(timeGMT);
        buffer.put(dataLength);

        if (data != null)
            buffer.put(data);
        else
            buffer.put(new byte[0]);

        buffer.put(endFlag);
        // The whole backing array is logged, including any unfilled trailing bytes.
        Logc.i("send packet:" + HexUtil.encodeHexStr(buffer.array()));
        return buffer.array();
    }


    public void setDeviceFirmwareVersion(byte deviceFirmwareVersion) {
        this.deviceFirmwareVersion = deviceFirmwareVersion;
    }

    public void setEncryptType(byte encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * Unlike setCommandFlag, a null argument is not ignored and fails on clone.
     */
    public void setDeviceID(byte[] deviceID) {

        this.deviceID = deviceID.clone();
    }

    public void setTimeZone(byte timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimeGMT(byte[] timeGMT) {
        // Same as setDeviceID: null fails on clone.
        this.timeGMT = timeGMT.clone();
    }

    public void setEndFlag(byte endFlag) {
        this.endFlag = endFlag;
    }

    private byte startFlag = (byte) 0xF2;
    private byte[] dataLength;
    private byte deviceFirmwareVersion = 0x00;
    private byte protocolVersion = 0x01;
    private byte encryptType = 0x00;
    private byte[] commandFlag;
    private byte[] deviceID;
    private byte timeZone = 20;
    private byte[] timeGMT;

    private byte endFlag = (byte) 0xF3;


    /**
     * Firmware version, encryption type and end flag have no Builder setters, so frames built this
     * way always use their defaults.
     */
    public static class Builder {
        private HetOldCmdAssemble hetCmdAssemble = new HetOldCmdAssemble();

        public Builder setTimeZone(byte timeZone) {
            hetCmdAssemble.setTimeZone(timeZone);
            return this;
        }

        public Builder setDeviceId(byte[] deviceId) {
            hetCmdAssemble.setDeviceID(deviceId);
            return this;
        }

        public Builder setTimeGMT(byte[] timeGMT) {
            hetCmdAssemble.setTimeGMT(timeGMT);
            return this;
        }

        public Builder setProtocolVersion(byte protocolVersion) {
            hetCmdAssemble.setProtocolVersion(protocolVersion);
            return this;
        }

        public Builder setCommandFlag(byte[] commandFlag) {
            hetCmdAssemble.setCommandFlag(commandFlag);
            return this;
        }

        public Builder setData(byte[] data) {
            hetCmdAssemble.setData(data);
            return this;
        }

        public byte[] assembleCommand() {
            return hetCmdAssemble.assembleCommand();
        }

    }

}
