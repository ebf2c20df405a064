/*
 * Drives a vendor BLE protocol over a connection inherited from BaseBleDevice. Command methods
 * build frames with HetCmdAssemble and write them to one characteristic. Notification chunks reach
 * parse through receiveBleCallback; parse reassembles them into a frame, checks its length and
 * CRC8, and dispatches on the two command bytes. Reassembly state (buffer, bufferIndex,
 * bufferLength) and the UUID selection on viseBluetooth are shared between calls, so every write
 * first reselects the write characteristic. Payloads are converted between JSON and bytes by the
 * injected IBleModelParse, with an optional HistoryDataProxy tried first on some paths; setNotify
 * must run before any reply can be parsed.
 */
package com.calsalio.bluetoothoperate.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.parser.Crypt;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.BleLog;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothbase.utils.HookManager;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.common.CmdConstant;
import com.calsalio.bluetoothoperate.listener.IBleModelParse;
import com.calsalio.bluetoothoperate.listener.IReceiveCallback;
import com.calsalio.bluetoothoperate.listener.ISendCallback;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformEncrypt;
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.bluetoothoperate.proxy.HistoryDataProxy;
import com.calsalio.bluetoothoperate.proxy.IHistoryDataListener;
import com.calsalio.bluetoothoperate.utils.CRCUtil;
import com.calsalio.bluetoothoperate.utils.Encrypt;
import com.calsalio.log.Logc;

import java.util.Arrays;

/**
 * 支持封装公版蓝牙设备
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class HetPubBleDevice extends BaseBleDevice implements IHistoryDataListener, IBleModelParse {

    /**
     * Type codes with two roles: they are passed as the code argument of
     * IReceiveCallback.onReceive and as the type argument of IBleModelParse conversions, so each
     * value must stay distinct.
     */
    public static final int DEVICE_BIND = 0;
    public static final int DEVICE_CONFIG_DATA = 1;
    public static final int DEVICE_RUN_DATA = 2;
    public static final int GET_DEVICE_TIME = 3;
    public static final int SET_DEVICE_TIME = 4;
    public static final int GET_HISTORY_DATA_COUNT = 5;
    public static final int GET_HISTORY_DATA = 6;
    public static final int SURE_HISTORY_DATA = 7;
    public static final int GET_REAL_DATA = 8;
    public static final int MCU_UPGRADE_DATA_COUNT = 9;
    public static final int MCU_UPGRADE_DATA = 10;
    public static final int LISTEN_OK = 11;


    /**
     * Listener stored by setNotify; it receives LISTEN_OK on subscription, decoded replies from
     * parseCmd, and errors from either notify callback or from onFail.
     */
    private IReceiveCallback<String> receiveCallback;
    /**
     * Replaced by each command method that takes a callback; parse reports every valid incoming
     * frame to it, and writeBleCallback reports write failures to it.
     */
    private ISendCallback<String> sendCallback;
    /**
     * Required converter; the JSON-taking methods throw NullPointerException when it is null, and
     * parseCmd drops every reply in that case.
     */
    private IBleModelParse bleModelParse;
    /**
     * Passed to Encrypt.rc4ByMac when an auth request is answered, so setMac must run before that
     * reply arrives to take effect.
     */
    protected String mac;

    //本公版需要解析为可阅读的数据
    private HetOpenPlatformParser parser = new HetOpenPlatformParser(null);

    /**
     * Set only by the Context constructor; when null, getHistoryData() throws and both parse
     * helpers go straight to bleModelParse.
     */
    private HistoryDataProxy historyDataProxy;

    /**
     * Leaves historyDataProxy null; the Context constructor is needed for bulk history download.
     */
    public HetPubBleDevice(IBleModelParse iBleModelParse, String mac) {
        this.bleModelParse = iBleModelParse;
        this.mac = mac;
    }

    public HetPubBleDevice(Context context, IBleModelParse iBleModelParse, String mac) {
        this(iBleModelParse, mac);
        // Passes the application context, and passes this device in both remaining positions,
        // which it fills as an IHistoryDataListener and an IBleModelParse.
        historyDataProxy = new HistoryDataProxy(context.getApplicationContext(), this, this);
    }

    /**
     * Returns this for chaining; the new value is used at the next authentication reply.
     */
    public HetPubBleDevice setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public void setNotify(IReceiveCallback<String> receiveCallback) {
        // Stored before the connection check, so the listener is kept even when viseBluetooth is
        // null and nothing gets subscribed.
        this.receiveCallback = receiveCallback;

        if (viseBluetooth != null) {
            // Behaves like the two-argument form with isIndication true: it selects the ff03
            // characteristic together with the 0x2902 client configuration descriptor before
            // subscribing.
            viseBluetooth.withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff03-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
            // The subscription result goes to initNotifyCallback, while the data callback
            // registered next on the same characteristic is the one that feeds parse.
            receive(initNotifyCallback, true);
            viseBluetooth.addDataCallBack(viseBluetooth.getCharacteristic(), receiveBleCallback);
        }
    }

    public void setNotify(IReceiveCallback<String> receiveCallback, boolean isIndication) {
        this.receiveCallback = receiveCallback;

        if (viseBluetooth != null) {
            // The flag picks both the characteristic (ff03 when true, ff02 otherwise) and the
            // boolean handed to receive; the rest of the setup is the same.
            if (isIndication) {
                viseBluetooth.withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff03-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
                receive(initNotifyCallback, true);
                viseBluetooth.addDataCallBack(viseBluetooth.getCharacteristic(), receiveBleCallback);
            } else {
                viseBluetooth.withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
                receive(initNotifyCallback, false);
                viseBluetooth.addDataCallBack(viseBluetooth.getCharacteristic(), receiveBleCallback);
            }

        }
    }

    /**
     * Reports the subscription step as LISTEN_OK with the hex text of whatever bytes came back;
     * these bytes are not treated as a frame.
     */
    private final IBleCallback<byte[]> initNotifyCallback = new IBleCallback<byte[]>() {
        @Override
        public void onSuccess(final byte[] data, int code) {

            if (data != null && receiveCallback != null) {
                receiveCallback.onReceive(HexUtil.encodeHexStr(data), LISTEN_OK);
            }
        }

        @Override
        public void onFailure(BleException exception) {

            if (receiveCallback != null && exception != null) {
                receiveCallback.onReceiveFail(exception.getDescription(), -1);
            }
        }
    };

    private final IBleCallback<byte[]> receiveBleCallback = new IBleCallback<byte[]>() {
        @Override
        public void onSuccess(final byte[] data, int code) {


            // While receiveCallback is null, chunks are dropped here rather than buffered, so
            // frames that start before setNotify stores a listener are lost.
            if (data != null && receiveCallback != null) {
                //解析数据
                parse(data, receiveCallback);
            }
        }

        @Override
        public void onFailure(BleException exception) {

            // Failures bypass the reassembly buffer, so a partly received frame stays buffered
            // until the next chunk arrives.
            if (receiveCallback != null && exception != null) {
                receiveCallback.onReceiveFail(exception.getDescription(), -1);
            }
        }
    };

    /**
     * A chunk that starts with the header byte opens a buffer sized from the two-byte length field
     * plus 3. Later chunks are appended at bufferIndex, and after each chunk the bytes so far are
     * checked with isRightPacket. It is synchronized because buffer, bufferIndex and bufferLength
     * persist between calls. Example: a length field of 30 gives a 33-byte buffer. A 20-byte first
     * chunk leaves bufferIndex at 20 and fails the check; a 13-byte second chunk brings it to 33,
     * and the frame is dispatched.
     */
    @Override
    public synchronized void parse(byte[] data, IReceiveCallback<String> callback) {
        if (data == null || data.length == 0) return;
        int dataLength = 0;

        if (bufferIndex != 0) {
            // A continuation chunk that would run past the buffer, or inconsistent state, resets
            // reassembly and discards the chunk, so the next frame has to start with a fresh
            // header.
            if (buffer == null || bufferIndex < 0 || bufferIndex + data.length > buffer.length) {
                bufferIndex = 0;
                return;
            }
            System.arraycopy(data, 0, buffer, bufferIndex, data.length);
        } else {
            //包头 ':'
            if (data[0] == 58 && data.length >= 3) {
                dataLength = ConvertUtil.bytesToIntHigh(new byte[]{data[1], data[2]});
                // A first chunk longer than its own declared frame, or a negative length, is
                // rejected without touching state; bufferIndex stays 0.
                if (dataLength < 0 || data.length > dataLength + 3) {
                    return;
                }
                // The 3 covers the header byte and the two length bytes, so the length field
                // counts everything after them, including the trailing CRC byte.
                bufferLength = dataLength + 3;
                buffer = new byte[bufferLength];
                System.arraycopy(data, 0, buffer, 0, data.length);
            } else {
                // A chunk that neither continues a frame nor starts with the header is dropped.
                return;
            }
        }

        bufferIndex += data.length;

        // Only the bytes received so far are checked, so an incomplete frame fails the length test
        // in isRightPacket and waits for more chunks.
        byte[] temp = new byte[bufferIndex];
        System.arraycopy(buffer, 0, temp, 0, temp.length);

        // A complete frame that fails the CRC test does not reset bufferIndex here; the next chunk
        // then overflows the buffer, and the check above resets state and discards that chunk.
        if (isRightPacket(temp)) {
            //解析数据
            byte[] recivePacket = temp;
            if (parser != null) {
                // The parser's output replaces the raw frame from here on; the 7-byte minimum
                // below is checked on that output, not on temp.
                HetOpenPlatformCmdInfo cmdInfo = (HetOpenPlatformCmdInfo) parser.parse(temp);
                recivePacket = (byte[]) cmdInfo.getReceivePacket();
            }
            // Seven bytes is the smallest frame that holds the header, the two length bytes, byte
            // 3, the two command bytes at 4 and 5, and the trailing byte.
            if (recivePacket == null || recivePacket.length < 7) {
                bufferIndex = 0;
                return;
            }
            printReceivedData(recivePacket);
            BleLog.i("receive data:" + HexUtil.encodeHexStr(recivePacket));
            if (handler != null) {
                // A valid frame cancels any pending DEVICE_SEND_DATA message on the inherited
                // handler before dispatch.
                handler.removeMessages(DEVICE_SEND_DATA);
            }
            // State is reset before dispatch, so writes or callbacks triggered by parseCmd begin
            // from an empty reassembly state.
            bufferIndex = 0;
            //截取数据内容
            byte[] data_info = new byte[recivePacket.length - 7];
            System.arraycopy(recivePacket, 6, data_info, 0, data_info.length);
            byte[] cmd = new byte[]{recivePacket[4], recivePacket[5]};
            parseCmd(callback, data_info, cmd);
            // Success for the current command is signalled only when a valid frame arrives, after
            // parseCmd has run, and it carries the hex of the whole frame.
            if (sendCallback != null) {
                sendCallback.onSendSuccess(HexUtil.encodeHexStr(recivePacket), 0);
            }

        }
    }

    /**
     * 检验数据是否完整
     */
    private boolean isRightPacket(byte[] packet) {
        // Checks the header byte, that the length field equals the total length minus 3, and that
        // the last byte equals CRCUtil.calcCrc8 over bytes 1 through length-2. Example: a 10-byte
        // packet needs a length field of 7, and its CRC covers bytes 1 to 8.
        boolean value = false;
        if (packet == null || packet.length < 7)
            return false;

        byte[] data_info = new byte[packet.length - 2];
        System.arraycopy(packet, 1, data_info, 0, packet.length - 2);
        int length = ConvertUtil.bytesToIntHigh(new byte[]{packet[1], packet[2]});
        if (packet[0] == 58 && (packet.length - 3 == length) && packet[packet.length - 1] == CRCUtil.calcCrc8(data_info)) {
            value = true;
        }
        return value;
    }

    /***
     * 解析命令
     */
    private void parseCmd(IReceiveCallback<String> callback, byte[] data, byte[] cmd) {
        // Replies are dropped when no listener or converter is set; a command pair that matches
        // none of the branches is ignored as well.
        if (callback == null || bleModelParse == null || data == null || cmd == null) {
            return;
        }

        if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_DEV)) {
            // A non-zero first payload byte asks for keyed authentication. A random key is created
            // and installed on the shared parser as a HetOpenPlatformEncrypt, then transformed by
            // Encrypt.rc4ByMac with mac and sent back. Otherwise an empty auth frame is sent.
            if (data.length > 0 && data[0] != 0) {
                try {
                    byte[] rand = Encrypt.getRawByString();
                    HetOpenPlatformEncrypt crypt = new HetOpenPlatformEncrypt();
                    crypt.setKey(rand);
                    // The crypt stays on the parser after this exchange; printWriteData reads it
                    // back to decode logged writes.
                    parser.setCrypt(crypt);
                    rand = Encrypt.rc4ByMac(mac, rand);
                    auth(rand);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                auth(null);

            }
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_BIND_DEV)) {//确认绑定
            callback.onReceive(bleModelParse.parseByteToJson(DEVICE_BIND, data), DEVICE_BIND);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_DEV)) {//设备运行数据过来
            // The run-data acknowledgement is written before the listener is called, so it goes
            // out even if decoding or the listener throws.
            sureRunData();
            callback.onReceive(bleModelParse.parseByteToJson(DEVICE_RUN_DATA, data), DEVICE_RUN_DATA);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_GET_TIME_DEV)) {//获取设备时间
            // Time, history-count and history replies go through this class's parseByteToJson so
            // HistoryDataProxy can decode them first; the other branches call bleModelParse
            // directly.
            callback.onReceive(parseByteToJson(GET_DEVICE_TIME, data), GET_DEVICE_TIME);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_COUNT_DEV)) {//获取历史数据总数
            callback.onReceive(parseByteToJson(GET_HISTORY_DATA_COUNT, data), GET_HISTORY_DATA_COUNT);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_DEV)) {//Response Master History Data  数据处理由代理类处理
            callback.onReceive(parseByteToJson(GET_HISTORY_DATA, data), GET_HISTORY_DATA);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_GET_REAL_TIME_DATA_DEV)) {//获取实时数据
            callback.onReceive(bleModelParse.parseByteToJson(GET_REAL_DATA, data), GET_REAL_DATA);
        } else if (Arrays.equals(cmd, CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_DEV)) {
            callback.onReceive(bleModelParse.parseByteToJson(MCU_UPGRADE_DATA, data), MCU_UPGRADE_DATA);
        }

    }

    /**
     * Selects the write characteristic and sends the auth-app command, carrying either the
     * transformed key or an empty payload.
     */
    private void auth(byte[] data) {
        setWriteUUID();
        //鉴权
        if (data != null) {
            send(writeBleCallback, new HetCmdAssemble.Builder()
                    .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)
                    .setData(data)
                    .assembleCommand());
        } else {
            send(writeBleCallback, new HetCmdAssemble.Builder()
                    .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_AUTH_APP)
                    .setData(new byte[]{})
                    .assembleCommand());
        }
    }

    /**
     * Successful writes are only logged, because success is reported when a valid reply frame is
     * parsed; failures reach sendCallback with code -1.
     */
    private IBleCallback<byte[]> writeBleCallback = new IBleCallback<byte[]>() {
        @Override
        public void onSuccess(byte[] data, int code) {
            BleLog.i("bleCallback onSuccess");
        }

        @Override
        public void onFailure(BleException exception) {
            if (sendCallback != null && exception != null) {
                sendCallback.onSendFail(exception.getDescription(), -1);
            }
        }

    };


    /**
     * 绑定设备
     */
    public void bind(ISendCallback<String> sendCallback) {
        // Each command method follows the same order: store the callback, reselect the write
        // characteristic, then send. The reselect matters because setNotify and the device-info
        // reads leave viseBluetooth pointing at other UUIDs.
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_BIND_APP)
                .setData(new byte[]{})
                .assembleCommand());
    }

    /**
     * 获取设备时间
     */
    public void getDeviceTime(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_TIME_APP)
                .setData(new byte[]{})
                .assembleCommand());
    }

    /**
     * 设置设备时间
     */
    public void setDeviceTime(ISendCallback<String> sendCallback, String jsonData) {
        // Validation runs before sendCallback is replaced, so a rejected call leaves the previous
        // callback in place.
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        // The payload comes straight from bleModelParse, so HistoryDataProxy is not consulted for
        // SET_DEVICE_TIME.
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_SET_TIME_APP)
                .setData(bleModelParse.parseJsonToByte(SET_DEVICE_TIME, jsonData))
                .assembleCommand());
    }

    /**
     * 获取历史数据总数
     */
    public void getHistoryDataCount(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_COUNT_APP)
                .setData(new byte[]{})
                .assembleCommand());
    }

    /**
     * 获取所有历史数据下载
     */
    public void getHistoryData() {
        // Needs the Context constructor; the whole download is delegated to the proxy, which is
        // started with the argument 1.
        if (historyDataProxy == null) {
            throw new NullPointerException("historyDataProxy  must be init!");
        }
        historyDataProxy.onStart(1);
    }

    /**
     * 获取历史数据
     */
    public void getHistoryData(ISendCallback<String> sendCallback, String jsonData) {
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        // Unlike setDeviceTime, the payload goes through this class's parseJsonToByte, so the
        // proxy gets the first chance to encode GET_HISTORY_DATA.
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_HISTORY_DATA_APP)
                .setData(parseJsonToByte(GET_HISTORY_DATA, jsonData))
                .assembleCommand());
    }

    /**
     * 确认历史数据接收完成
     */
    public void sureHistoryData(String jsonData) {
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        // sendCallback is not replaced here, so the reply to this frame is reported to whichever
        // callback the previous command stored.
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_SURE_HISTORY_DATA_APP)
                .setData(parseJsonToByte(SURE_HISTORY_DATA, jsonData))
                .assembleCommand());
    }

    /**
     * 清除所有histroy
     */
    public void cleanHistoryData(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_CLEAR_HISTORY_DATA_APP)
                .setData(new byte[]{})
                .assembleCommand());
    }

    /**
     * 获取实时数据
     */
    public void getRealData(ISendCallback<String> sendCallback) {
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_GET_REAL_TIME_DATA_APP)
                .setData(new byte[]{})
                .assembleCommand());
    }

    /**
     * 发送配置数据
     */
    public void sendConfigData(ISendCallback<String> sendCallback, String jsonData) {
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        // DEVICE_CONFIG_DATA also takes the proxy-first encoding path.
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_CONFIG_DATA_APP)
                .setData(parseJsonToByte(DEVICE_CONFIG_DATA, jsonData))
                .assembleCommand());
    }

    /**
     * 确认运行数据
     */
    public void sureRunData(byte[] msg) {
        // Acknowledgement with a payload from the caller; like sureHistoryData, it leaves
        // sendCallback unchanged.
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP)
                .setData(msg)
                .assembleCommand());
    }

    private void sureRunData() {
        // Empty-payload variant that parseCmd sends automatically for every run-data frame.
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_RUN_DATA_APP)
                .setData(new byte[]{})
                .assembleCommand());
    }

    /**
     * Points writes at service ff12 and characteristic ff01 with no descriptor; when viseBluetooth
     * is null, nothing is reselected.
     */
    private void setWriteUUID() {
        if (viseBluetooth != null) {
            viseBluetooth.withUUIDString("0000ff12-0000-1000-8000-00805f9b34fb", "0000ff01-0000-1000-8000-00805f9b34fb", null);
        }
    }


    /******************************************************
     *
     * 以下处理标准ble协议
     ******************************************************/
    public void getSystemId(final ISendCallback<String> sendCallback) {
        // These getters differ only in the characteristic UUID passed to getDeviceInfo.
        getDeviceInfo(sendCallback, "00002a23-0000-1000-8000-00805f9b34fb");
    }


    public void getModelNumber(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a24-0000-1000-8000-00805f9b34fb");
    }

    public void getSerialNumber(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a25-0000-1000-8000-00805f9b34fb");
    }


    public void getFirmwareRevision(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a26-0000-1000-8000-00805f9b34fb");
    }

    public void getHardwareRevision(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a27-0000-1000-8000-00805f9b34fb");
    }

    public void getSoftwareRevision(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a28-0000-1000-8000-00805f9b34fb");
    }

    public void getManufactureName(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a29-0000-1000-8000-00805f9b34fb");
    }

    public void getPnpId(final ISendCallback<String> sendCallback) {
        getDeviceInfo(sendCallback, "00002a50-0000-1000-8000-00805f9b34fb");
    }

    private void getDeviceInfo(final ISendCallback<String> sendCallback, String uuid) {
        // A null callback throws at once; when viseBluetooth is null, the method returns without
        // ever calling the callback.
        if (sendCallback == null) {
            throw new NullPointerException("this sendCallback is null!");
        }
        if (viseBluetooth != null) {
            // Selects a characteristic under service 0x180A, which changes the shared UUID
            // selection; later writes rely on setWriteUUID to switch back.
            viseBluetooth.withUUIDString("0000180a-0000-1000-8000-00805f9b34fb", uuid, null);
            read(new IBleCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] data, int code) {

                    if (data != null) {
                        // The bytes are turned into hex text and then through
                        // ConvertUtil.convertHexToString, so the caller gets the value as a
                        // string; a null value and a read failure both report an empty message
                        // with code -1.
                        sendCallback.onSendSuccess(ConvertUtil.convertHexToString(HexUtil.encodeHexStr(data)), 0);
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

    public void getBatteryLevel(final ISendCallback<String> sendCallback) {
        if (sendCallback == null) {
            throw new NullPointerException("this sendCallback is null!");
        }
        if (viseBluetooth != null) {
            // Reads a characteristic under the same shared-selection rule as getDeviceInfo; a null
            // callback throws, and a null viseBluetooth means no callback at all.
            viseBluetooth.withUUIDString("0000180f-0000-1000-8000-00805f9b34fb", "00002a19-0000-1000-8000-00805f9b34fb", null);
            read(new IBleCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] data, int code) {

                    if (data != null && data.length > 0) {
                        // The first byte is read as unsigned, so a raw 0xFA yields "250" rather
                        // than "-6"; a null or empty value is reported as a failure.
                        sendCallback.onSendSuccess(String.valueOf(data[0] & 0xFF), 0);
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
     * 确认升级
     */
    @Deprecated
    public void sureMcuUpgrade(ISendCallback<String> sendCallback) {
        // The deprecated upgrade steps use the same store-callback, reselect, send order as the
        // other commands.
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_MCU_SURE_UPGRADE_APP)
                .setData(new byte[]{})
                .assembleCommand());
    }

    /**
     * 发送升级数据大小
     */
    @Deprecated
    public void sendMcuUpgradeDataCount(ISendCallback<String> sendCallback, String jsonData) {
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        // Upgrade payloads are encoded by bleModelParse directly, skipping HistoryDataProxy.
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_MCU_COUNT_UPGRADE_APP)
                .setData(bleModelParse.parseJsonToByte(MCU_UPGRADE_DATA_COUNT, jsonData))
                .assembleCommand());
    }

    /**
     * 发送升级数据
     */
    @Deprecated
    public void sendMcuUpgradeData(ISendCallback<String> sendCallback, String jsonData) {
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (jsonData == null || jsonData.isEmpty()) {
            throw new NullPointerException("this json is null or empty!");
        }
        this.sendCallback = sendCallback;
        setWriteUUID();
        send(writeBleCallback, new HetCmdAssemble.Builder()
                .setCommandFlag(CmdConstant.HetCmdConstant.HET_COMMAND_MCU_DATA_UPGRADE_APP)
                .setData(bleModelParse.parseJsonToByte(MCU_UPGRADE_DATA, jsonData))
                .assembleCommand());
    }

    /**
     * The proxy's bytes win unless it returns null, in which case bleModelParse encodes. The
     * converter check comes first, so a missing converter throws even when the proxy could have
     * answered.
     */
    @Override
    public byte[] parseJsonToByte(int type, String jsonData) {
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        byte[] temp = null;
        if (historyDataProxy != null) {
            temp = historyDataProxy.parseJsonToByte(type, jsonData);
        }
        if (temp == null) {
            temp = bleModelParse.parseJsonToByte(type, jsonData);
        }
        return temp;
    }

    /**
     * Decoding counterpart of parseJsonToByte, except that the fallback is triggered by an empty
     * string from the proxy rather than null; without a proxy, temp stays empty and bleModelParse
     * decodes.
     */
    @Override
    public String parseByteToJson(int type, byte[] data) {
        String temp = "";
        if (bleModelParse == null) {
            throw new NullPointerException("this IBleModelParse interface is must implement!");
        }
        if (historyDataProxy != null) {
            temp = historyDataProxy.parseByteToJson(type, data);
        }
        if (temp.equals("")) {
            temp = bleModelParse.parseByteToJson(type, data);
        }
        return temp;
    }

    /**
     * 接收完历史数据
     */
    @Override
    public void receiveFinish(byte[] json) {
        // Hands the finished history bytes to bleModelParse under GET_HISTORY_DATA; the returned
        // text is not passed on to receiveCallback here.
        if (bleModelParse != null) {
            bleModelParse.parseByteToJson(GET_HISTORY_DATA, json);
        }

    }

    /**
     * 出错
     */
    @Override
    public void onFail(String msg, int code) {
        // Errors reported through this listener method reach the same listener as notification
        // errors, with their original code.
        if (receiveCallback != null) {
            receiveCallback.onReceiveFail(msg, code);
        }
    }

    @Override
    public void printWriteData(byte[] msg, int tag) {
        // Runs only while HookManager reports an active hook, so normal writes skip the copy and
        // decode work.
        if (HookManager.getInstance().isHook()) {
            try {
                // The clone keeps the decode step below from altering the caller's array. A
                // non-zero tag decodes with the crypt that authentication installed on the parser;
                // tag 0 passes the bytes through as they are.
                byte[] temp = msg.clone();
                if (tag != 0 && parser != null) {
                    Crypt cryptTemp = parser.getCrypt();
                    if (cryptTemp != null) {
                        cryptTemp.decode(temp);
                    }
                }
                HookManager.getInstance().onWrite(temp);
            } catch (Exception e) {
                e.printStackTrace();
                Logc.e("hook data error");
            }
        }
    }
}
