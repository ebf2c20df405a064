/*
 * Encrypts and decrypts the payload of a framed packet laid out as a start byte, a two-byte
 * big-endian length, three more header bytes, the payload from index 6, and a trailing CRC-8 byte.
 * encrypt rebuilds the frame around the ciphertext with a new length and CRC, while decode
 * decrypts the payload in place; both use the key given to setKey.
 */
package com.calsalio.bluetoothoperate.parser;

import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothoperate.utils.CRCUtil;
import com.calsalio.bluetoothoperate.utils.Encrypt;

import java.nio.ByteBuffer;

public class HetOpenPlatformEncrypt implements Crypt {
    /**
     * Bytes outside the payload: six in front of it plus the CRC byte at the end.
     */
    private static final int HEADER_LENGTH = 7;
    private byte[] key;
    @Override
    public byte[] encrypt(byte[] data) {
        if (data != null && data.length > HEADER_LENGTH) {
            byte[] rawData = new byte[data.length-HEADER_LENGTH];
            System.arraycopy(data, 6, rawData, 0, rawData.length);
            try {
                byte[] encryptData = Encrypt.encrypt(key, rawData);
                ByteBuffer byteBuffer = ByteBuffer.allocate(HEADER_LENGTH + encryptData.length);
                byteBuffer.put(data, 0, 1);
                // The length counts everything after the length field: three header bytes, the
                // ciphertext and the CRC. Example: 16 ciphertext bytes give 20 and a 23-byte
                // frame.
                byteBuffer.put(ConvertUtil.intToBytesHigh(encryptData.length + 4,2));
                byteBuffer.put(data, 3, 3);
                byteBuffer.put(encryptData);
                // The CRC covers index 1 up to the end of the ciphertext, so the length field,
                // header bytes and ciphertext are included and the start byte is not.
                byte[] calcData = new byte[encryptData.length + 5];
                System.arraycopy(byteBuffer.array(), 1, calcData, 0, calcData.length);
                byte crc8 = CRCUtil.calcCrc8(calcData);
                byteBuffer.put(crc8);
                data = byteBuffer.array();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On input of 7 bytes or fewer, or on any exception, the caller gets data unchanged.
        return data;
    }

    @Override
    public void decode(byte[] cmd) {
        if (cmd.length < HEADER_LENGTH + 1) {
            return;
        }
        byte[] rawData = new byte[cmd.length-HEADER_LENGTH];
        System.arraycopy(cmd, 6, rawData, 0, rawData.length);
        try{
            byte[] data = Encrypt.decrypt(key,rawData);
            // Writes rawData.length decrypted bytes back over the payload; the length field and
            // CRC stay as received.
            System.arraycopy(data, 0, cmd, 6, rawData.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setKey(byte[] key) {
        this.key = key.clone();
    }
}
