/*
 * Builds one framed command packet: a start byte, a two-byte length, the protocol version, a
 * two-byte command flag, the inherited data payload and a trailing CRC-8 byte. The setters copy
 * caller arrays, and assembleCommand recomputes the length field itself, so a value given to
 * setDataLength is overwritten on the next assembly. Builder chains the setters on a single
 * instance and returns that instance's assembled bytes.
 */
package com.calsalio.bluetoothoperate.assemble;

import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothoperate.listener.IHetCmdAssemble;
import com.calsalio.bluetoothoperate.utils.CRCUtil;

import java.nio.ByteBuffer;

/**
 * 设备模块组包，用户可以继承{@link BaseCmdAssemble}类来重写组包方式
 */
public class HetCmdAssemble extends BaseCmdAssemble implements IHetCmdAssemble {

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
        // Seven fixed bytes are start flag 1, length 2, version 1, command flag 2 and check code
        // 1, so a 3-byte payload gives a 10-byte packet.
        int packetLength = 7;
        if (data != null) {
            packetLength = packetLength + data.length;
            // The length counts the payload plus the length field itself, the version and the
            // command flag, but not the start flag or check code; with 3 data bytes it encodes 7.
            dataLength = ConvertUtil.intToBytesHigh(data.length + 4, 2); //+4是包含自身大小
        } else {
            dataLength = ConvertUtil.intToBytesHigh(4, 2); //+4是包含自身大小
        }
        ByteBuffer buffer = ByteBuffer.allocate(packetLength);
        buffer.put(startFlag);
        buffer.put(dataLength);
        buffer.put(protocolVersion);
        if (commandFlag != null)
            buffer.put(commandFlag);
        else
            buffer.put(new byte[2]);
        if (data != null)
            buffer.put(data);
        else
            buffer.put(new byte[0]);

        // The CRC covers every byte after the start flag up to the last free slot; in the 10-byte
        // example that is indices 1 to 8, and the result fills index 9.
        byte[] temp = new byte[packetLength - 2];
        System.arraycopy(buffer.array(), 1, temp, 0, packetLength - 2);
        checkCode = CRCUtil.calcCrc8(temp);
        buffer.put(checkCode);
        return buffer.array();
    }

    private byte startFlag = (byte) 0x3A;
    private byte[] dataLength;
    private byte protocolVersion = 0x01;
    private byte[] commandFlag;

    public static class Builder {
        /**
         * Every setter and assembleCommand call acts on this one instance, so values persist
         * across repeated assemblies.
         */
        private IHetCmdAssemble hetCmdAssemble = new HetCmdAssemble();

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
