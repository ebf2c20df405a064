/*
 * Reassembles incoming fragments into complete frames, validates them, decrypts them when
 * ciphering is on, and turns them into HetOpenPlatformCmdInfo objects; it also encrypts outgoing
 * packets. parse keeps a partial frame in buffer with bufferIndex bytes filled and checks it after
 * each fragment with isRightPacket. parseCmd switches isCiphering on or off when the device-auth
 * command arrives, and that flag then governs both decryption in parse and encryption in encode.
 * filterCmd exempts the binding and MCU upgrade commands from both steps.
 */
package com.calsalio.bluetoothoperate.parser;

import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.callback.parser.Parser;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.utils.CRCUtil;
import com.calsalio.log.Logc;

import java.util.Arrays;

/**
 * Description :开放平台协议解析器
 */

public class HetOpenPlatformParser implements Parser<CmdInfo> {
    /**
     * Number of bytes of the current partial frame already in buffer; zero means no frame is being
     * assembled.
     */
    protected int bufferIndex = 0;
    protected int bufferLength = 1024;
    protected byte[] buffer = new byte[bufferLength];
    private boolean isCiphering =false ;
    //加密处理
    private Crypt crypt;

    public HetOpenPlatformParser() {
    }

    public HetOpenPlatformParser(Crypt crypt) {
        this.crypt = crypt;
    }

    //不进行加密处理的指令
    public boolean filterCmd(byte[] bytes) {
        // The command id sits at indexes 4 and 5, after the start byte, the two length bytes and
        // one more header byte.
        if (bytes != null && bytes.length >= 6) {
            byte[] cmd = new byte[2];
            cmd[0] = bytes[4];
            cmd[1] = bytes[5];
            if(Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_BIND_APP) ||
               Arrays.equals(cmd,CmdConstant.HetCmdConstant.HET_COMMAND_MCU_SURE_UPGRADE_APP) ||
               Arrays.equals(cmd,CmdConstant.HetCmdConstant.HET_COMMAND_MCU_COUNT_UPGRADE_APP) ||
               Arrays.equals(cmd,CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_APP)){
                return  true ;
            }
        }
        return false;
    }

    private boolean isRightPacket(byte[] datas) {
        // A valid frame starts with 58, its big-endian length field at indexes 1-2 equals the
        // total length minus 3, and its last byte is the CRC-8 of everything between the start
        // byte and the CRC.
        if (datas != null && datas.length >= 7) {
            byte[] checkdatas = new byte[datas.length - 2];
            System.arraycopy(datas, 1, checkdatas, 0, datas.length - 2);
            if (datas[0] == 58 &&
                    datas.length - 3 == ConvertUtil.bytesToIntHigh(new byte[]{datas[1], datas[2]})&&
                    datas[datas.length -1] == CRCUtil.calcCrc8(checkdatas)) {
                return true;
            }
        }
        return  false;
    }

    @Override
    public CmdInfo parse(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // A continuation is appended only while a frame is in progress and still fits; otherwise
        // it falls to the branches below, which either restart or drop.
        if (bufferIndex != 0 && buffer.length >= bufferIndex + bytes.length) {
            System.arraycopy(bytes, 0, buffer, bufferIndex, bytes.length);
        } else if (bytes[0] == 58 && bufferIndex == 0) {
            if (bytes.length < 3) {
                return null;
            }
            // The length field excludes the start byte and itself, so 3 is added. Example: length
            // 0x0017 gives a 26-byte frame; a 20-byte first fragment leaves bufferIndex at 20 and
            // fails isRightPacket until a 6-byte fragment completes it.
            int packetLength = ConvertUtil.bytesToIntHigh(new byte[]{bytes[1], bytes[2]}) + 3;
            // A fragment longer than its declared frame is discarded.
            if (packetLength < bytes.length) {
                return null;
            }
            bufferLength = packetLength;
            buffer = new byte[bufferLength];
            System.arraycopy(bytes, 0, buffer, 0, bytes.length);
        } else {
            // A fragment that does not start a frame while none is in progress, or that overflows
            // the frame in progress, discards the partial frame.
            bufferIndex = 0;
            return null;
        }
        bufferIndex += bytes.length;
        byte[] receivePacket = new byte[bufferIndex];
        if (buffer.length >= receivePacket.length) {
            System.arraycopy(buffer, 0, receivePacket, 0, receivePacket.length);
        }
        if (isRightPacket(receivePacket)) {
            bufferIndex = 0;
            //如果需要加密，对包进行解密操作
            if (crypt != null && isCiphering && !filterCmd(receivePacket)) {
                crypt.decode(receivePacket);
            }
            Logc.i("receive data:" + HexUtil.encodeHexStr(receivePacket));
            byte[] cmd = new byte[2];
            cmd[0] = receivePacket[4];
            cmd[1] = receivePacket[5];
            return parseCmd(receivePacket, cmd);
        }
        return null;
    }

    protected HetOpenPlatformCmdInfo parseCmd(byte[] receivePacket, byte[] cmd) {
        if (receivePacket != null && cmd != null) {
            HetOpenPlatformCmdInfo cmdInfo = new HetOpenPlatformCmdInfo();
            cmdInfo.setReceivePacket(receivePacket);
            //是否进行加密
            if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_DEV)) {
                // Byte 6 of the auth packet decides ciphering: non-zero turns it on for all
                // following packets, and zero turns it off. The auth packet itself was already
                // handled in parse under the previous setting.
                isCiphering = (receivePacket.length > 0 && receivePacket[6] != 0x00);
            }
            byte[] header = new byte[6];
            System.arraycopy(receivePacket, 0, header, 0, 6);
            cmdInfo.setHeader(header);
            // The payload excludes the 6-byte header and the trailing CRC, so a 7-byte frame has
            // no raw data.
            if (receivePacket.length > 7) {
                byte[] rawData = new byte[receivePacket.length - 7];
                System.arraycopy(receivePacket, 6, rawData, 0, rawData.length);
                cmdInfo.setRawData(rawData);
            }

            cmdInfo.setCmd(ConvertUtil.bytesToIntHigh(cmd));
            return cmdInfo;
        }
        return null;
    }


    @Override
    public byte[] encode(CmdInfo statement) {
        try {
            // Exempt commands, and all packets while ciphering is off, go out as given; an
            // encrypted packet also replaces the send parameter on the statement.
            if (isCiphering && !filterCmd((byte[])statement.getSendParameter())) {
                byte[] packet = crypt.encrypt((byte[])statement.getSendParameter());
                statement.setSendParameter(packet);
                return packet;
            }
            return (byte[])statement.getSendParameter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception was caught, such as a missing crypt or a send parameter
        // that is not a byte array.
        return null;
    }

    public void setCrypt(Crypt crypt) {
        this.crypt = crypt;
    }

    public Crypt getCrypt() {
        return crypt;
    }
}
