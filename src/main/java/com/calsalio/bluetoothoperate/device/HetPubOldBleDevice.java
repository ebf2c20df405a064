/*
 * Drives a BLE device that speaks an older framed protocol. Public methods point the shared
 * connection at a write characteristic, build a command frame with HetCmdAssemble or
 * HetOldCmdAssemble, and send it. Notifications from the device arrive in receiveBleCallback;
 * parse joins them into whole frames that start with 0xF2 and end with 0xF3, and parseCmd
 * dispatches them by command code. An IBleModelParse given at construction turns outgoing JSON
 * into payload bytes and incoming payloads into JSON, keyed by the int constants declared here.
 * setNotify must be called before any reply can be delivered, and most sending methods store their
 * ISendCallback in the shared sendCallback field, replacing the previous one.
 */
package com.calsalio.bluetoothoperate.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.assemble.HetOldCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant.HetCmdConstant;
import com.calsalio.bluetoothoperate.common.CmdConstant.HetOldCmdConstant;
import com.calsalio.bluetoothoperate.listener.IBleModelParse;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.listener.ISendCallback;

import java.util.Arrays;

/**
 * @Description: 老协议的公共型BLE操作接口
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HetPubOldBleDevice extends BaseBleDevice {
    //绑定设备
    public static final int DEVICE_BIND = 0;
    //发送配置信息
    public static final int DEVICE_CONFIG_DATA = 1;
    //设备发送的跑步时数据
    public static final int DEVICE_RUN_DATA = 2;
    //获取设备时间
    public static final int GET_DEVICE_TIME = 3;
    //设置设备时间
    public static final int SET_DEVICE_TIME = 4;
    //获取历史数据个数
    public static final int GET_HISTORY_DATA_COUNT = 5;
    //获取历史数据
    public static final int GET_HISTORY_DATA = 6;
    //确认历史数据
    public static final int SURE_HISTORY_DATA = 7;
    //获取实时数据
    public static final int GET_REAL_DATA = 8;
    //发送mcu升级数据个数
    public static final int MCU_UPGRADE_DATA_COUNT = 9;
    //发送mcu升级数据
    public static final int MCU_UPGRADE_DATA = 10;

    /**
     * Read in parseCmd: while true, an authentication command from the device is answered at once
     * through auth(); setAuth(false) leaves it unanswered.
     */
    private boolean isAuth = true; //是否需要自动应答认证

    /**
     * Receives decoded JSON for each complete frame. It is set by setNotify and is null until
     * then, and while it is null, incoming notifications are dropped.
     */
    private IReceiveCallback<String> receiveCallback;
    /**
     * Holds the last callback handed to a sending method. A later send replaces it, so a reply
     * frame is reported to whichever caller sent most recently, not necessarily to the one the
     * reply answers.
     */
    private ISendCallback<String> sendCallback;
    //json和byte之间互转的接口
    private IBleModelParse bleModelParse;

    /**
     * bleModelParse may be null here, but then the JSON-taking send methods throw and parseCmd
     * delivers nothing.
     */
    public HetPubOldBleDevice(IBleModelParse bleModelParse) {
        super();
        this.bleModelParse = bleModelParse;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public HetPubOldBleDevice setAuth(boolean auth) {
        isAuth = auth;
        return this;
    }

    /**
     * Stores the receive callback and subscribes to the notify characteristic. Without a
     * viseBluetooth the callback is stored but nothing is subscribed. The UUIDs chosen here stay
     * selected only until the next send or read calls withUUIDString again.
     */
    public void setNotify(IReceiveCallback<String> receiveCallback) {
        this.receiveCallback = receiveCallback;
        if (viseBluetooth != null) {
            viseBluetooth.withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb", null);
            receive(receiveBleCallback, false);
        }
    }

    /**
     * Shared by every write. Success only logs because send success is reported later, by parse,
     * once the reply frame is complete.
     */
    private IBleCallback writeBleCallback = new IBleCallback() {
        @Override
        public void onSuccess(Object data, int code) {
            BleLog.i("bleCallback onSuccess");
        }

        @Override
        public void onFailure(BleException exception) {
            // The failure goes to whatever sendCallback is current, with the exception description
            // and code -1. If no callback is set, the failure is dropped.
            if (sendCallback != null && exception != null) {
                sendCallback.onSendFail(exception.getDescription(), -1);
            }
        }
    };

    private final IBleCallback<BluetoothGattCharacteristic> receiveBleCallback = new IBleCallback<BluetoothGattCharacteristic>() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic data, int code) {
            // Each notification chunk goes to parse. A null characteristic or a missing receiver
            // drops the chunk, so chunks that arrive before setNotify never enter the buffer.
            if (data != null && receiveCallback != null) {
                byte[] buffer = data.getValue();
                parse(buffer, receiveCallback);
            }
        }

        @Override
        public void onFailure(BleException exception) {
            if (receiveCallback != null && exception != null) {
                receiveCallback.onReceiveFail(exception.getDescription(), -1);
            }
        }
    };

    /**
     * Joins frames from notification chunks using the inherited buffer and bufferIndex. A chunk
     * starting with 0xF2 begins a frame, later chunks are appended, and after each chunk the bytes
     * held so far are tested with isRightPacket. For example, a frame whose length field gives 3
     * is 28 bytes long and may arrive as a 20-byte chunk and then an 8-byte chunk. After the
     * second chunk bufferIndex is 28, the test passes and dispatch happens.
     */
    @Override
    public void parse(byte[] receivedBytes, IReceiveCallback<String> receiveCallback) {
        // A null or one-byte chunk is ignored without touching the buffer.
        if (receivedBytes == null || receivedBytes.length == 1) {
            return;
        }
        BleLog.i("receive packet:" + HexUtil.encodeHexStr(receivedBytes));

        // Overflow guard: if the index is negative, or the chunk would not fit after the bytes
        // already held, both the partial frame and this chunk are discarded.
        if (this.bufferIndex < 0 || receivedBytes.length > this.buffer.length - this.bufferIndex) {
            this.bufferIndex = 0;
            return;
        }

        if (this.bufferIndex != 0) {
            // When exactly 20 bytes are held, bytes 2 and 3 of this chunk sit at frame offsets 22
            // and 23, which hold the length field isRightPacket checks. A chunk shorter than 4
            // bytes at that point abandons the frame.
            if (this.bufferIndex == 20) {
                if (receivedBytes.length < 4) {
                    this.bufferIndex = 0;
                    return;
                }
                // The field plus 21 plus 4 gives the expected total length, the same field-plus-25
                // sum that isRightPacket compares against.
                this.bufferLength = ConvertUtil.bytesToIntHigh(new byte[]{receivedBytes[2], receivedBytes[3]}) + 21 + 4;
            }
            // Appends at the current index; the fit check above keeps this copy in bounds.
            System.arraycopy(receivedBytes, 0, this.buffer, this.bufferIndex, receivedBytes.length);
        } else //Is head
        if (receivedBytes[0] == (byte) 0xF2) {
            // With nothing held, only a chunk starting with 0xF2 opens a frame; any other chunk is
            // dropped.
            System.arraycopy(receivedBytes, 0, this.buffer, 0, receivedBytes.length);
        } else {
            return;
        }

        // The index advances only for chunks actually stored, and packet takes a copy of
        // everything held so far for the completeness test.
        this.bufferIndex = this.bufferIndex + receivedBytes.length;
        byte[] packet = new byte[bufferIndex];
        System.arraycopy(this.buffer, 0, packet, 0, packet.length);
        //完整包判断
        if (isRightPacket(packet)) {
            BleLog.i("receive data:" + HexUtil.encodeHexStr(packet));
            if (handler != null) {
                // A complete packet cancels any pending DEVICE_SEND_DATA reset on the handler.
                handler.removeMessages(DEVICE_SEND_DATA);
            }
            // Reset before dispatch so the next chunk is treated as a new frame head. A frame that
            // fails the test is not reset and keeps accumulating.
            this.bufferIndex = 0;
            // The payload is everything between the 6-byte header and the final 0xF3 byte. For a
            // 28-byte frame that is indexes 6 through 26, which is 21 bytes. The 25-byte minimum
            // means the payload is never shorter than 18 bytes.
            byte[] data = new byte[packet.length - 7];
            System.arraycopy(packet, 6, data, 0, data.length);
            // The command code is the two bytes at offsets 4 and 5, which parseCmd compares
            // against the HetCmdConstant device codes.
            byte cmd[] = new byte[]{packet[4], packet[5]};
            parseCmd(receiveCallback, data, cmd);
            // Every complete frame, including unsolicited ones such as run data or an auth
            // request, is reported as a send success, with the whole frame in hex and code 0.
            if (sendCallback != null) {
                sendCallback.onSendSuccess(HexUtil.encodeHexStr(packet), 0);
            }
        }
    }

    /**
     * Accepts a frame only if it is at least 25 bytes, starts with 0xF2, has a total length equal
     * to the 2-byte field at offsets 22 and 23 (read by ConvertUtil.bytesToIntHigh) plus 25, and
     * ends with 0xF3. A field value of 0 therefore demands exactly 25 bytes.
     */
    private boolean isRightPacket(byte[] packet) {
        if (packet == null || packet.length < 25) {
            return false;
        }
        if (packet[0] != (byte) 0xF2) {
            return false;
        }
        // A frame that runs past its declared length never matches, so parse keeps accumulating
        // until its fit check resets the buffer.
        if (packet.length != ConvertUtil.bytesToIntHigh(new byte[]{packet[22], packet[23]}) + 25) {
            return false;
        }
        return packet[packet.length - 1] == (byte) 0xF3;
    }

    /**
     * 分发解析命令
     *
     * @param cmd 收到的命令byte数组
     */
    private void parseCmd(IReceiveCallback<String> receiveCallback, byte[] data, byte[] cmd) {
        // This check comes before the auth test, so without both a receiver and a parser even the
        // automatic auth reply is skipped.
        if (receiveCallback == null || bleModelParse == null || data == null || cmd == null) {
            return;
        }
        // Commands are matched by content with Arrays.equals. A code not listed here is ignored
        // and no callback runs.
        if (Arrays.equals(cmd, HetCmdConstant.HET_COMMAND_AUTH_DEV)) { //蓝牙认证
            if (isAuth) { //回复蓝牙发送认证指令
                auth();
            }
        } else if (Arrays.equals(cmd, HetCmdConstant.HET_COMMAND_BIND_DEV)) { //绑定回复
            // Each branch passes the payload to bleModelParse with the same int constant it then
            // gives the receiver as the code, so the parser and the receiver agree on the message
            // type.
            String json = bleModelParse.parseByteToJson(DEVICE_BIND, data);
            receiveCallback.onReceive(json, DEVICE_BIND);

        } else if (Arrays.equals(cmd, HetCmdConstant.HET_COMMAND_RUN_DATA_DEV)) { //通知发送跑步数据
            //需要单独回复
            sureRunData();
            // Parsing starts only after the empty acknowledgement above has been handed to send,
            // so the device is answered whatever the parser returns.
            String json = bleModelParse.parseByteToJson(DEVICE_RUN_DATA, data);
            receiveCallback.onReceive(json, DEVICE_RUN_DATA);
        } else if (Arrays.equals(cmd, HetCmdConstant.HET_COMMAND_GET_TIME_DEV)) { //获取设备时间
            String json = bleModelParse.parseByteToJson(GET_DEVICE_TIME, data);
            receiveCallback.onReceive(json, GET_DEVICE_TIME);
        } else if (Arrays.equals(cmd, HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_COUNT_DEV)) { //回复历史数据个数
            String json = bleModelParse.parseByteToJson(GET_HISTORY_DATA_COUNT, data);
            receiveCallback.onReceive(json, GET_HISTORY_DATA_COUNT);
        } else if (Arrays.equals(cmd, HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_DEV)) { //回复历史数据
            String json = bleModelParse.parseByteToJson(GET_HISTORY_DATA, data);
            receiveCallback.onReceive(json, GET_HISTORY_DATA);
        } else if (Arrays.equals(cmd, HetCmdConstant.HET_COMMAND_GET_REAL_TIME_DATA_DEV)) { //回复实时数据
            String json = bleModelParse.parseByteToJson(GET_REAL_DATA, data);
            receiveCallback.onReceive(json, GET_REAL_DATA);
        } else if (Arrays.equals(cmd, HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_DEV)) { //mcu升级发送升级数据
            String json = bleModelParse.parseByteToJson(MCU_UPGRADE_DATA, data);
            receiveCallback.onReceive(json, MCU_UPGRADE_DATA);
        }
    }

    /**
     * 回复设备发送过来的认证指令
     */
    private void auth() {
        // The write characteristic is reselected first because the shared target may still point
        // at the notify characteristic or a device information characteristic.
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_AUTH_APP).setData(new byte[]{}).assembleCommand());
    }

    /**
     * 发送绑定命令，无返回数据
     */
    public void bind(ISendCallback<String> sendCallback) {
        // The callback is stored before sending, so a write failure or the next complete reply
        // frame reaches it. The command carries an empty payload.
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_BIND_APP).setData(new byte[]{}).assembleCommand());
    }

    /**
     * 发送获取设备时间的命令，无返回数据
     */
    public void getDeviceTime(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_GET_TIME_APP).setData(new byte[]{}).assembleCommand());
    }

    /**
     * 发送设置时间的命令，将输入的json串通过接口回调用户自己组装数据
     */
    public void setDeviceTime(ISendCallback<String> sendCallback, String json) {
        // Both checks throw before sendCallback or the characteristic changes, so a rejected call
        // leaves the previous callback in place.
        if (this.bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()){
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        // bleModelParse builds the payload from the JSON under the SET_DEVICE_TIME key, and the
        // builder wraps it with the set-time command code.
        byte[] data = bleModelParse.parseJsonToByte(SET_DEVICE_TIME, json);
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_SET_TIME_APP).setData(data).assembleCommand());
    }

    /**
     * 发送获取历史数据的个数的命令，无返回数据
     */
    public void getHistoryDataCount(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_COUNT_APP).setData(new byte[]{}).assembleCommand());
    }

    /**
     * 发送获取历史数据的命令，将输入的json串通过接口回调用户自己组装数据
     */
    public void getHistoryData(ISendCallback<String> sendCallback, String json) {
        // Same validation as setDeviceTime. This overload builds a HetCmdAssemble frame from the
        // parsed JSON, unlike the byte-array overload further down.
        if (this.bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()){
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        byte[] data = bleModelParse.parseJsonToByte(GET_HISTORY_DATA, json);
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_APP).setData(data).assembleCommand());
    }

    /**
     * 发送确认数据的命令，将输入的json串通过接口回调用户自己组装数据
     */
    public void sureHistoryData(String json) {
        // Unlike most senders, this one keeps the current sendCallback, so a write failure is
        // reported to whichever caller last set it.
        if (this.bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()){
            throw new NullPointerException("this json is null or empty!");
        }
        setWriteUUID();
        byte[] data = bleModelParse.parseJsonToByte(SURE_HISTORY_DATA, json);
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_SURE_HISTORY_DATA_APP).setData(data).assembleCommand());
    }

    /**
     * 发送清空历史数据的指令，无返回数据
     */
    public void cleanHistoryData(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_CLEAR_HISTORY_DATA_APP).setData(new byte[]{}).assembleCommand());
    }

    /**
     * 发送获取实时数据的指令，无返回数据
     */
    public void getRealData(ISendCallback<String> sendCallback, byte[] deviceId, byte timeZone, byte[] timeGMT) {
        // Uses HetOldCmdAssemble, whose frame also carries the caller's device id, time zone and
        // GMT time, with an empty payload.
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetOldCmdAssemble.Builder()
                .setCommandFlag(HetOldCmdConstant.HET_COMMAND_GET_REAL_TIME_DATA_APP).setDeviceId(deviceId).setTimeZone(timeZone).setTimeGMT(timeGMT).setData(new byte[]{}).assembleCommand());
    }

    /**
     * 发送配置数据
     */
    public void sendConfigData(ISendCallback<String> sendCallback, byte[] deviceId, byte timeZone, byte[] timeGMT) {
        // Builds the same old-format frame as getRealData, but with the config command code.
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetOldCmdAssemble.Builder()
                .setCommandFlag(HetOldCmdConstant.HET_COMMAND_CONFIG_DATA_APP).setDeviceId(deviceId).setTimeZone(timeZone).setTimeGMT(timeGMT).setData(new byte[]{}).assembleCommand());
    }

    /**
     * 回复跑步数据命令，无返回数据
     */
    public void sureRunData(byte[] data) {
        // Public acknowledgement with a payload from the caller; it does not replace sendCallback.
        // parseCmd already sends the empty-payload version automatically for each run-data frame.
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_RUN_DATA_APP).setData(data).assembleCommand());
    }

    /**
     * 回复跑步数据命令，无返回数据
     */
    private void sureRunData() {
        // Called from parseCmd for every run-data frame; the empty payload is the whole
        // acknowledgement.
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_RUN_DATA_APP).setData(new byte[]{}).assembleCommand());
    }

    /**
     * Every send path calls this first, because notification setup and the information reads
     * retarget viseBluetooth. With no viseBluetooth it does nothing.
     */
    private void setWriteUUID() {
        if (viseBluetooth != null) {
            viseBluetooth.withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb", null);
        }
    }

    /**
     * 读取设备信息服务中的System ID
     */
    public void getSystemId(ISendCallback<String> sendCallback) {
        // These getters differ only in the characteristic UUID passed to getDeviceInfo. Each
        // answers through its own callback argument, not through the sendCallback field.
        getDeviceInfo(sendCallback, "00002a23-0000-1000-8000-00805f9b34fb");
    }

    public void getModelNumber(ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a24-0000-1000-8000-00805f9b34fb");
    }

    public void getSerialNumber(ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a25-0000-1000-8000-00805f9b34fb");
    }

    public void getFirmwareRevision(ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a26-0000-1000-8000-00805f9b34fb");
    }

    public void getHardwareRevision(ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a27-0000-1000-8000-00805f9b34fb");
    }

    public void getSoftwareRevision(ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a28-0000-1000-8000-00805f9b34fb");
    }

    public void getManufactureName(ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a29-0000-1000-8000-00805f9b34fb");
    }

    public void getPnpId(ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a50-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Old-format history request: a HetOldCmdAssemble frame with device id, time zone and GMT
     * time. It takes no JSON and does not check bleModelParse, unlike the JSON overload above.
     */
    public void getHistoryData(ISendCallback<String> sendCallback, byte[] deviceId, byte timeZone, byte[] timeGMT) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetOldCmdAssemble.Builder()
                .setCommandFlag(HetOldCmdConstant.HET_COMMAND_GET_HISTORY_DATA_APP).setData(new byte[]{}).setDeviceId(deviceId).setTimeZone(timeZone).setTimeGMT(timeGMT).assembleCommand());
    }

    /**
     * 读取设备信息服务(0x180A)中指定特征值
     */
    private void getDeviceInfo(final ISendCallback<String> sendCallback, String params) {
        // A null callback throws at once. With no viseBluetooth nothing is read and the callback
        // is never called.
        if (sendCallback == null) {
            throw new NullPointerException("this sendCallback is null!");
        }
        if (viseBluetooth != null) {
            // This retargets the shared connection, so the next write must reselect its own
            // characteristic, which each sending method does through setWriteUUID.
            viseBluetooth.withUUIDString("0000180a-0000-1000-8000-00805f9b34fb", params, null);
            read(new IBleCallback<BluetoothGattCharacteristic>() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic data, int code) {
                    if (data != null) {
                        // The raw value becomes a hex string, and ConvertUtil.convertHexToString
                        // then turns it into the string delivered with code 0. A null
                        // characteristic and a read failure both give an empty message with -1.
                        sendCallback.onSendSuccess(ConvertUtil.convertHexToString(HexUtil.encodeHexStr(data.getValue())), 0);
                    } else {
                        sendCallback.onSendFail("", -1);
                    }
                }

                @Override
                public void onFailure(BleException exception) {
                    sendCallback.onSendFail("", -1);
                }
            });
        }
    }

    /**
     * 读取电池电量
     */
    public void getBatteryLevel(final ISendCallback<String> sendCallback) {
        if (sendCallback == null) {
            throw new NullPointerException("this sendCallback is null!");
        }
        if (viseBluetooth != null) {
            // This reads Battery Service 0x180F, characteristic 2A19. The value is one unsigned
            // byte, the battery level in percent, reported as a number.
            viseBluetooth.withUUIDString("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb", null);
            this.read(new IBleCallback<BluetoothGattCharacteristic>() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic data, int code) {
                    if (data != null && data.getValue() != null && data.getValue().length > 0) {
                        // Masking with 0xFF reads the byte as unsigned, so 0x64 is reported as
                        // "100" and a byte above 0x7F is not turned negative. A missing or empty
                        // value counts as a failure.
                        sendCallback.onSendSuccess(String.valueOf(data.getValue()[0] & 0xFF), 0);
                    } else {
                        sendCallback.onSendFail("", -1);
                    }
                }

                @Override
                public void onFailure(BleException exception) {
                    sendCallback.onSendFail("", -1);
                }
            });
        }
    }

    /**
     * MCU升级发送确定升级的指令
     */
    public void sureMcuUpgrade(ISendCallback<String> sendCallback) {
        // An empty-payload command that stores sendCallback like the other senders.
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_MCU_SURE_UPGRADE_APP).setData(new byte[]{}).assembleCommand());
    }

    /**
     * MCU发送升级数据个数
     */
    public void sendMcuUpgradeDataCount(ISendCallback<String> sendCallback, String json) {
        // The payload is built under the MCU_UPGRADE_DATA_COUNT key. On the receiving side,
        // parseCmd maps the device's upgrade command to MCU_UPGRADE_DATA, not to this key.
        if (this.bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()){
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        byte[] data = bleModelParse.parseJsonToByte(MCU_UPGRADE_DATA_COUNT, json);
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_MCU_COUNT_UPGRADE_APP).setData(data).assembleCommand());
    }

    /**
     * MCU发送升级数据
     */
    public void sendMcuUpgradeData(ISendCallback<String> sendCallback, String json) {
        if (this.bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (json == null || json.isEmpty()){
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        // Uses the MCU_UPGRADE_DATA key, the same key parseCmd uses for the device's upgrade-data
        // command, so bleModelParse sees this key for both the outgoing JSON and the incoming
        // payloads of that command.
        byte[] data = bleModelParse.parseJsonToByte(MCU_UPGRADE_DATA, json);
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_APP).setData(data).assembleCommand());
    }

}
