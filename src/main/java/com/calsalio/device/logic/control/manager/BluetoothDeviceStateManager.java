/*
 * Drives one Bluetooth device connection and turns its events into observer notifications.
 * startBleService fills the config from the device record and calls config, which registers the
 * device with the shared BluetoothDeviceManager along with a data subscription and a power
 * subscription. send wraps commands in CmdInfo, encodes JSON parameters through ProtocolManager
 * and routes them to read or write; replies come back through writeCallback, which decodes them,
 * dispatches them to observers and completes matching SendListeners. For command 49, the history
 * data is uploaded through DeviceApi before command 53 is sent to the device. The mac field is set
 * only by config, so send fails until config has run.
 */
package com.calsalio.device.logic.control.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IDeviceConnectCallback;
import com.calsalio.bluetoothbase.common.BleExceptionCode;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.device.HetOpenPlatformBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.manager.model.BluetoothDeviceState;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.SendListener;
import com.calsalio.device.logic.control.manager.ob.DeviceObservable;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;

import java.util.ArrayList;
import java.util.Iterator;

import rx.functions.Action1;

public class BluetoothDeviceStateManager extends DeviceObservable implements IDeviceConnectCallback {
    /**
     * Empty until config runs; while empty, send fails each command with INITIATED_ERR.
     */
    private String mac = "";
    private BluetoothDeviceManager bluetoothDeviceManager;
    private BleConfig bleConfig;
    /**
     * Set true only in onConnectSuccess; each failure, denial, disconnect or reconnect callback
     * sets it false.
     */
    private boolean isConnected;
    /**
     * Pending listeners, each matched against replies by its own cmd and removed once completed or
     * failed.
     */
    private ArrayList<SendListener> sendListeners = new ArrayList<>();
    /**
     * The caller's listener from the latest command 49 request; each new request replaces it.
     */
    IHetHistoryListener mHetHistoryListener;
    public boolean getConnected() {
        return isConnected;
    }

    public BluetoothDeviceStateManager() {
        bluetoothDeviceManager = BluetoothDeviceManager.getInstance();
    }

    /**
     * Throws IllegalArgumentException when no config was given or it lacks a MAC or device record.
     */
    public void config() {
        if (bleConfig==null || !bleConfig.checkValidity()){
            throw new IllegalArgumentException("try a invalid config !");
        }

        mac = bleConfig.getMac();

        // This object receives the connection events, while the config's status callback is passed
        // on unchanged.
        BluetoothDeviceState bluetoothDeviceState = new BluetoothDeviceState(new HetOpenPlatformBluetoothDevice(bleConfig.getMac()).setMaxReconnectTimes(bleConfig.getMaxReconnect()))
                .setConnectCallback(this).setConnectStatusCallback(bleConfig.getConnectStatusCallback());

        //监听数据
        CmdInfo readNotify = new CmdInfo().setMac(bleConfig.getMac());
        // Notifications on this subscription go through writeCallback, so device-pushed data is
        // decoded and dispatched like command replies.
        readNotify.setBleTaskCallback(writeCallback);
        readNotify.setCmd(0xA001);
        bluetoothDeviceState.getBaseBluetoothDevice().subscribe(readNotify);

        CmdInfo powerRead = new CmdInfo().setMac(bleConfig.getMac());
        // Power notifications use their own callback and skip JSON decoding.
        powerRead.setBleTaskCallback(powerCallback);
        powerRead.setCmd(0x3F3);
        bluetoothDeviceState.getBaseBluetoothDevice().subscribe(powerRead);

        // Monitoring starts only after both subscriptions are attached to the device.
        bluetoothDeviceManager.monitor(bluetoothDeviceState);
    }

    /**
     * Overwrites MAC, type and subtype on the passed config from its device record; the casts
     * truncate, e.g. a type id of 70000 becomes the short 4464 and a subtype of 300 becomes the
     * byte 44. Any exception, including config's IllegalArgumentException, is printed and
     * swallowed, so the caller gets no failure signal.
     */
    public void startBleService(BleConfig bleConfig) {
        try {
            this.bleConfig = bleConfig;
            this.bleConfig.setMac(bleConfig.getDeviceBean().getMacAddress());
            this.bleConfig.setDeviceType((short) bleConfig.getDeviceBean().getDeviceTypeId());
            this.bleConfig.setDeviceSubType((byte) bleConfig.getDeviceBean().getDeviceSubtypeId());
            config();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects the configured MAC and then destroys the shared manager.
     */
    public void stopBleService() {
        try {
            disconnect(mac);
            onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.onDestroy();
        }
    }

    /**
     * Registers the listener under whatever cmd it already holds; unlike the generic overload,
     * this one does not set the listener's cmd.
     */
    public void send(String mac, int cmd, byte parameter[], SendListener sendListener) throws Exception {
        addSendListener(sendListener);
        CmdInfo cmdInfo = new CmdInfo(writeCallback);
        cmdInfo.setCmd(cmd);
        cmdInfo.setSendParameter(parameter);
        cmdInfo.setMac(mac);
        send(cmdInfo);
    }

    /**
     * sendListener must be non-null: addSendListener tolerates null, but setCmd is called on it
     * directly.
     */
    public <T> void send(int cmd, T parameter, String mac, SendListener sendListener) throws Exception {
        addSendListener(sendListener);
        CmdInfo cmdInfo = new CmdInfo(writeCallback);
        cmdInfo.setCmd(cmd);
        sendListener.setCmd(cmd);
        // 历史数据请求：参数即为历史数据监听
        if (cmd == 49) {
            mHetHistoryListener = (IHetHistoryListener) parameter;
            cmdInfo.setReceivePacket(hetHistoryListener);
        }
        cmdInfo.setSendParameter(parameter);
        cmdInfo.setMac(mac);
        send(cmdInfo);
    }


    /**
     * Does nothing without a config and device record. After a successful upload it sends command
     * 53 to the device and then reports receiveFinish; a send exception or an upload error reaches
     * the caller through onFail.
     */
    private void uploadHistoryData(final byte[] bytes) {
        if (bleConfig != null && bleConfig.getDeviceBean() != null) {
            DeviceApi.getApi().uploadBleData(bleConfig.getDeviceBean().getDeviceId(), bytes, 4).subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> stringApiResult) {
                    try {
                        // Passes no listener, so no pending entry is added for this
                        // acknowledgement.
                        send(bleConfig.getMac(), 53, null, null);
                        if (mHetHistoryListener != null) {
                            mHetHistoryListener.receiveFinish(bytes);
                        }
                    } catch (Exception e) {
                        if (mHetHistoryListener != null) {
                            mHetHistoryListener.onFail(e.getMessage());
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (mHetHistoryListener != null && throwable != null) {
                        mHetHistoryListener.onFail(throwable.getMessage());
                    }
                }
            });
        }

    }

    /**
     * Non-empty history bytes are uploaded first; null or empty data goes straight to the caller's
     * listener with no upload and no command 53.
     */
    IHetHistoryListener hetHistoryListener = new IHetHistoryListener() {
        @Override
        public void receiveFinish(final byte bytes[]) {
            if (bytes != null && bytes.length != 0) {
                uploadHistoryData(bytes);
            } else {
                if (mHetHistoryListener != null) {
                    mHetHistoryListener.receiveFinish(bytes);
                }
            }
        }

        @Override
        public void onFail(final String message) {
            if (mHetHistoryListener != null) {
                mHetHistoryListener.onFail(message);
            }
        }

        @Override
        public void onProgress(final int progress) {
            if (mHetHistoryListener != null) {
                mHetHistoryListener.onProgress(progress);
            }
        }
    };
    /**
     * Handles both command replies and device notifications.
     */
    private IBleCallback<CmdInfo> writeCallback = new IBleCallback<CmdInfo>() {
        @Override
        public void onSuccess(CmdInfo cmdInfo, int status) {
            if (cmdInfo == null) {
                return;
            }

            try {
                // 使用平台的協議，那麼這裡需要對數據進行解析
                if (ProtocolManager.getInstance().isLoad() && cmdInfo.getRawData() != null) {
                    String json = ProtocolManager.getInstance().decode(getPackDataBean(mac, cmdInfo));
                    cmdInfo.setReceivePacket(json);
                    Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "设备返回JSON:" + json);
                } else if (bleConfig.getDataConverter() != null) {
                    String json = bleConfig.getDataConverter().convertToJson(cmdInfo.getCmd(), cmdInfo.getRawData());
                    cmdInfo.setReceivePacket(json);
                    Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "设备返回JSON:" + json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //分发数据
            dispatch(cmdInfo);
            // 回调指令发送成功
            for (Iterator<SendListener> iterator = sendListeners.iterator(); iterator.hasNext(); ) {
                SendListener sendCallBackListener = iterator.next();
                // A listener matches when its cmd equals the reply's cmd or differs by exactly
                // 0xA000; e.g. a listener for 0x0001 matches reply 0xA001, since the difference is
                // 40960. Every matching listener is completed and removed, and it receives its own
                // cmd.
                if (Math.abs(sendCallBackListener.getCmd() - cmdInfo.getCmd()) == 0xA000
                        || sendCallBackListener.getCmd() == cmdInfo.getCmd()) {
                    sendCallBackListener.onSendSuccess(sendCallBackListener.getCmd(), cmdInfo.getRawData());
                    iterator.remove();
                }
            }
        }

        @Override
        public void onFailure(BleException exception) {
            // The exception tag must be the CmdInfo. Only an exact cmd match counts here, and only
            // the first one is notified; returning right after the removal avoids continuing a
            // for-each over a modified list.
            CmdInfo cmdInfo = (CmdInfo) exception.getTag();
            //回调指令发送失敗
            for (SendListener sendCallBackListener : sendListeners) {
                if (sendCallBackListener.getCmd() == cmdInfo.getCmd()) {
                    sendCallBackListener.onSendFailed(sendCallBackListener.getCmd(), cmdInfo, new Throwable(exception.getDescription()));
                    sendListeners.remove(sendCallBackListener);
                    return;
                }
            }
        }
    };

    /**
     * Commands 1011 to 1020 carry a byte array as the received packet; the casts below depend on
     * it.
     */
    public void dispatch(CmdInfo cmdInfo) {
        if (cmdInfo == null) {
            return;
        }

        int cmd = cmdInfo.getCmd();
        switch (cmd) {
            case 1011:
                // The hex text of the bytes is parsed as a base-16 number and sent as decimal
                // text, e.g. hex 0064 becomes "100". The break then falls through to the generic
                // notify, so observers receive 1011 twice, the second time with null JSON.
                notifyBleDataObserver(cmd, mac, cmdInfo.getRawData(), String.valueOf(Integer.parseInt(HexUtil.encodeHexStr((byte[]) cmdInfo.getReceivePacket()), 16)));
                break;
            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 1016:
            case 1017:
            case 1018:
            case 1019:
            case 1020:
                notifyBleDataObserver(cmd, mac, null, ConvertUtil.convertHexToString(HexUtil
                        .encodeHexStr((byte[]) cmdInfo.getReceivePacket())));
                // The return means only one notification, with no raw data, for these commands.
                return;
            default:
                break;
        }
        if (cmdInfo.getReceivePacket() instanceof String) {
            notifyBleDataObserver(cmd, mac, cmdInfo.getRawData(), (String) cmdInfo.getReceivePacket());
        } else {
            notifyBleDataObserver(cmd, mac, cmdInfo.getRawData(), null);
        }
    }


    /**
     * Returns an empty packet when no config is set.
     */
    public PacketDataBean getPackDataBean(String mac, String json, short cmd) {
        PacketDataBean packetDataBean = new PacketDataBean();

        if (bleConfig == null) {
            return packetDataBean;
        }
        packetDataBean.setJson(json);
        packetDataBean.setCommand(cmd);
        packetDataBean.setDeviceMac(mac);
        packetDataBean.setDeviceType(bleConfig.getDeviceType());
        packetDataBean.setDeviceSubType(bleConfig.getDeviceSubType());
        packetDataBean.setDataVersion(bleConfig.getDataVersion());


        return packetDataBean;
    }

    /**
     * Requires a config; unlike the JSON overload, it has no null check.
     */
    public PacketDataBean getPackDataBean(String mac, CmdInfo cmdInfo) {
        PacketDataBean packetDataBean = new PacketDataBean();
        packetDataBean.setBody(cmdInfo.getRawData());
        packetDataBean.setCommand((short) cmdInfo.getCmd());
        packetDataBean.setDeviceMac(mac);
        packetDataBean.setDeviceType(bleConfig.getDeviceType());
        packetDataBean.setDeviceSubType(bleConfig.getDeviceSubType());
        packetDataBean.setDataVersion(bleConfig.getDataVersion());
        return packetDataBean;
    }

    /**
     * Order matters: null check, MAC check, JSON encoding, time limit, then routing. A non-empty
     * mac implies config ran, so bleConfig is set by the time it is read below.
     */
    public void send(CmdInfo cmdInfo) throws Exception {
        if (cmdInfo == null) {
            throw new Exception("cmdInfo can't be null !");
        }
        if (TextUtils.isEmpty(mac)) {
            cmdInfo.getBleTaskCallback().onFailure(new BleException(BleExceptionCode.INITIATED_ERR, "mac can`t be null!").setTag(cmdInfo));
            return;
        }

        // String parameters are platform-protocol JSON and need ProtocolManager loaded; the
        // encoded bytes replace the string before sending.
        if (cmdInfo.getSendParameter() instanceof String) {
            if (!ProtocolManager.getInstance().isLoad()) {
                cmdInfo.getBleTaskCallback().onFailure(new BleException(BleExceptionCode.INITIATED_ERR, "ProtocolManager is not init...")
                        .setTag(cmdInfo));
                return;
            }
            // 使用平台协议
            PacketDataBean packetDataBean = getPackDataBean(mac, (String) cmdInfo.getSendParameter(), (short) cmdInfo.getCmd());
            byte[] buffers = ProtocolManager.getInstance().encode(packetDataBean);
            cmdInfo.setSendParameter(buffers);
        }
        if (bleConfig.getOperationTime() > 0) {
            cmdInfo.setLimitTime(bleConfig.getOperationTime());
        }


        // Commands 1011 to 1020 are reads, the same range dispatch treats specially; every other
        // command is written.
        switch (cmdInfo.getCmd()) {
            case 1011:
            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 1016:
            case 1017:
            case 1018:
            case 1019:
            case 1020:
                bluetoothDeviceManager.read(cmdInfo);
                break;
            default:
                bluetoothDeviceManager.write(cmdInfo);
                break;
        }

    }

    public void disconnect(String mac) {
        bluetoothDeviceManager.disconnect(mac);
    }


    /**
     * Raw power bytes go to the power observers without decoding; failures are only logged.
     */
    private IBleCallback<CmdInfo> powerCallback = new IBleCallback<CmdInfo>() {
        @Override
        public void onSuccess(CmdInfo cmdInfo, int status) {	//分发数据
            if (cmdInfo == null) {
                return;
            }
            notifyBlePowerObserver(mac, cmdInfo.getRawData());
        }

        @Override
        public void onFailure(BleException exception) {
            Logc.e(Logc.HetLogRecordTag.INFO_BLUETOOTH, "电量更新" + exception.getDescription());
        }
    };

    /**
     * Notifies with the address reported by the GATT object, not the stored mac.
     */
    @TargetApi(18)
    @Override
    public void onConnectSuccess(BluetoothGatt gatt, int status) {
        isConnected = true;
        notifyDeviceOnLineObserver(true, gatt.getDevice().getAddress());
    }

    /**
     * Releases the configured device and reports it offline using the config's MAC.
     */
    @Override
    public void onConnectFailure(BleException exception) {
        isConnected = false;
        disconnect(mac);
        notifyDeviceOnLineObserver(false, bleConfig.getMac());
    }

    /**
     * Reports an error rather than an offline state.
     */
    @Override
    public void onDenied(String reason) {
        isConnected = false;
        disconnect(mac);
        notifyBleDeviceErrorObserver(mac, reason);
    }

    /**
     * The parameter shadows the field, so both the disconnect and the offline notice use the MAC
     * passed in.
     */
    @Override
    public void onDisconnect(String mac) {
        isConnected = false;
        disconnect(mac);
        notifyDeviceOnLineObserver(false, mac);
    }

    /**
     * Disconnects the stored mac but reports the reconnect for deviceMac.
     */
    @Override
    public void onReconnect(String deviceMac) {
        isConnected = false;
        disconnect(mac);
        notifyDeviceReconnectObserver(deviceMac);
    }

    /**
     * Leaves isConnected unchanged; only observers are told the device is ready.
     */
    @Override
    public void onReady() {
        notifyDeviceReadyObserver(mac);
    }

    /**
     * Ignores null and listeners already present by equals, so one listener sent twice is
     * completed by the first matching reply.
     */
    private synchronized void addSendListener(SendListener sendCallBackListener) {
        if (sendCallBackListener != null && !sendListeners.contains(sendCallBackListener)) {
            sendListeners.add(sendCallBackListener);
        }
    }

}
