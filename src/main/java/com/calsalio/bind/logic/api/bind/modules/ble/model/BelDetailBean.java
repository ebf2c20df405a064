/*
 * Holds what one BLE advertisement says about a device and fills it from two sources. parse reads
 * the device's name and address, then parseData walks the raw scan record. When parseData finds a
 * long enough manufacturer-specific segment, parseHetProtocol overwrites the type, subtype, brand
 * and MAC with binary fields read from it. The static helpers format runs of bytes as upper-case
 * hex for the device code and the MAC.
 */
package com.calsalio.bind.logic.api.bind.modules.ble.model;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.calsalio.udp.wifi.utils.ByteUtils;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 描述：蓝牙广播的详细信息
 */

public class BelDetailBean implements Serializable {


    /**
     * 蓝牙名的前缀
     */
    public static final String HET_BLE_NAME_PRE = "het-";
    /**
     * 蓝牙名代表为本公司设备的最小长度
     */
    private static final int MIN_LEN_HET_BLE_NAME = 10;

    /**
     * These four strings start empty, so readers see "" rather than null when a field was never
     * parsed.
     */
    private String name = "";
    private String mac = "";
    private String devTypeId = "";
    private String devSubTypeId = "";
    //私有协议的字段
    private String deviceCode;//设备码
    private String vendorNumber;//厂商编号
    private String brandId = "";//厂商ID
    private String productNo;//序号
    private byte[] weChat;//微信标识符


    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDevTypeId() {
        return devTypeId;
    }

    public void setDevTypeId(String devTypeId) {
        this.devTypeId = devTypeId;
    }

    public String getDevSubTypeId() {
        return devSubTypeId;
    }

    public void setDevSubTypeId(String devSubTypeId) {
        this.devSubTypeId = devSubTypeId;
    }

    public int getSignal() {
        return signal;
    }


    public void setSignal(int signal) {
        this.signal = signal;
    }

    public BluetoothDevice getDev() {
        return dev;
    }

    public void setDev(BluetoothDevice dev) {
        this.dev = dev;
    }

    private int signal = 0;

    private BluetoothDevice dev;
    private boolean isHetDevice;

    public boolean isHetDevice() {
        return isHetDevice;
    }

    public void setIsHetDevice(boolean bHetDevice) {
        isHetDevice = bHetDevice;
    }



    public String getVendorNumber() {
        return vendorNumber;
    }

    public void setVendorNumber(String vendorNumber) {
        this.vendorNumber = vendorNumber;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public byte[] getWeChat() {
        return weChat;
    }

    public void setWeChat(byte[] weChat) {
        this.weChat = weChat;
    }

    @Override
    public String toString() {
        return "BelDetailBean{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", devTypeId='" + devTypeId + '\'' +
                ", devSubTypeId='" + devSubTypeId + '\'' +
                ", signal=" + signal +
                ", dev=" + dev +
                ", isHetDevice=" + isHetDevice +
                '}';
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public BelDetailBean parse(BluetoothDevice device, int rssi, byte[] broadRecord) {
        this.dev = device;

        // The name is lower-cased before any checks, so the prefix test and the ids split from it
        // ignore the advertised case.
        String tempName = dev.getName();
        if (tempName != null) {
            name = tempName.toLowerCase();

            if (name.startsWith(HET_BLE_NAME_PRE) && name.length() >= MIN_LEN_HET_BLE_NAME) {
                isHetDevice = true;
            }


            // Splitting "het-abc-12-3" on '-' gives het, abc, 12 and 3, so the type id is "12" and
            // the subtype "3"; that name is 12 characters long, so it also counts as a het device.
            // With fewer than four parts, both ids keep their previous values.
            String[] bles = name.split("-");
            if (bles.length >= 4) {
                devTypeId = bles[2] == null ? null : bles[2].trim();
                devSubTypeId = bles[3] == null ? null : bles[3].trim();
            }
        }
        String macStr = dev.getAddress();
        if (macStr != null) {
            // Colons are removed and letters lowered, so "AA:BB:CC:DD:EE:FF" becomes
            // "aabbccddeeff"; parseHetProtocol may later replace it.
            mac = macStr.replace(":", "").toLowerCase();
        }
        signal = rssi;
        // The scan record is parsed last so that its fields override those taken from the name.
        parseData(broadRecord);
        return this;
    }

    /**
     * 解析广播包信息
     *
     * @param scanRecord
     */
    public void parseData(byte[] scanRecord) {
        // Each advertising segment is a length byte that counts the type byte and the data, then a
        // type byte, then length minus one data bytes; a zero length ends the walk.
        if (scanRecord == null || scanRecord.length <= 2) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocate(scanRecord.length);
        buffer.put(scanRecord);
        ((Buffer) buffer).flip();
        while (buffer.remaining() > 2) {
            byte length = buffer.get(); //广播段长度
            if (length == 0) {
                break;
            }

            // get() sign-extends, so a type byte of 0xFF becomes -1, the same value as the (byte)
            // 0xFF case label.
            int type = buffer.get(); //广播段类型
            length -= 1;


            switch (type) {

                // A segment needs at least 19 data bytes, the amount parseHetProtocol reads, and
                // the buffer is handed over positioned at the first data byte.
                case (byte) 0xFF:
                    //本公司私有协议
                    if (length >= 19) {
                        parseHetProtocol(buffer);
                        return;// 解析出本公司私有协议直接退出
                    }
                    // 长度不符的厂商数据段按普通广播段跳过
                default:
                    if (length > 0) {
                        // A segment that claims more bytes than remain ends parsing instead of
                        // moving past the limit.
                        if (length > buffer.remaining()) {
                            return;
                        }
                        int position = buffer.position();
                        ((Buffer) buffer).position(position + length);
                    }
                    break;
            }
        }


    }

    private void parseHetProtocol(ByteBuffer scanRecord) {

        if (scanRecord == null) {
            return;
        }
        // Capacity equals the limit here, because the buffer was allocated to the record's exact
        // size and then flipped.
        int remaining = scanRecord.capacity() - scanRecord.position();
        if (remaining < 19) {
            return;
        }
        // All 19 bytes are copied without moving the position, so the reads below still start at
        // the segment's first data byte.
        byte[] b = new byte[19];
        System.arraycopy(scanRecord.array(), scanRecord.position(), b, 0, b.length);
        // Bytes 2 to 9 become the 16-hex-digit device code, covering the brand, type, subtype and
        // serial fields.
        deviceCode = byteToString(b, 2, 8);

        // 解析厂商ID  2byte
        int vendorId = scanRecord.getShort() & 0x0ffff;
        System.out.println(vendorId);
        // Fields are read big-endian, the ByteBuffer default: 00 01, 00 00 00 07, 00 0C, 03, 01
        // give vendor 1, brand 7, type 12, subtype 3 and serial 1.
        setVendorNumber(String.valueOf(vendorId));
        //解析厂商编码  4byte
        int companySign = scanRecord.getInt() & 0xffffffff;
        setBrandId(String.valueOf(companySign));
        //解析设备大类 2byte
        int deviceType = scanRecord.getShort() & 0xffff;
        setDevTypeId(String.valueOf(deviceType));

        //解析设备小类  1byte
        int deviceSubtype = scanRecord.get() & 0xff;
        setDevSubTypeId(String.valueOf(deviceSubtype));
        //解析序号  1byte
        int serialNo = scanRecord.get() & 0xff;
        setProductNo(String.valueOf(serialNo));
        //微信标签  3byte
        byte[] bytes = new byte[3];
        scanRecord.get(bytes);
        setWeChat(bytes);
        // 蓝牙的Mac地址  6byte
        byte[] macBytes = new byte[6];
        scanRecord.get(macBytes);
        // The MAC from the record is twelve upper-case hex digits with no separators, replacing
        // the lower-case one taken from the address.
        setMac(byteToMac(macBytes));
        System.out.println("#### ble.parseHetProtocol " + ByteUtils.toHexString(b));
        System.out.println("#### ble.parseHetProtocol 厂商 ID:" + vendorId + " 厂商代号:" + companySign + " 设备大类:" + deviceType
                + " 设备小类:" + deviceSubtype + " 序号：" + serialNo + "MAC地址:" + byteToString(macBytes, 0, macBytes.length));


    }

    /**
     * 字节数组转字符串
     */
    public static String byteToString(byte[] bt, int start, int len) {
        StringBuffer sb = new StringBuffer();
        // Formats len bytes starting at index start, each as two digits: {0x0A, 0xFF} with start 0
        // and len 2 gives "0AFF".
        for (int i = start; i < len + start; i++) {
            //将byte与0xff与运算，得到int值，再将int值转换为16进制字符串
            String s1 = Integer.toHexString(bt[i] & 0xFF);
            if (s1.length() == 1) {
                s1 = "0" + s1;
            }
            sb.append(s1.toUpperCase());
        }
        return sb.toString();
    }

    public static String byteToMac(byte[] bt) {
        StringBuffer sb = new StringBuffer();

        // Formats the whole array with no separators, so six bytes give a twelve-character MAC.
        for (int i = 0; i < bt.length; i++) {
            //将byte与0xff与运算，得到int值，再将int值转换为16进制字符串
            String s1 = Integer.toHexString(bt[i] & 0xFF);
            if (s1.length() == 1) {
                s1 = "0" + s1;
            }
            sb.append(s1.toUpperCase());
        }
        return sb.toString();
    }


}
