/*
 * Adapts DeviceControlSDK to one Bluetooth device through a BluetoothDeviceStateManager. onInit
 * takes the data converter and a cloned config, sets the data version from the first XML protocol
 * entry and starts the manager. A missing protocol is reported as exception -4. onSend turns
 * String payloads into bytes and sends them to the bean's MAC address. The inner observer relays
 * received data, online/offline changes, reconnects, errors, readiness and power to
 * onDeviceDataListener, tagged by DevType. onRelease stops the BLE service.
 */
package com.calsalio.device.sdk;

import android.text.TextUtils;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.IDataConverter;
import com.calsalio.device.logic.control.callback.SendListener;
import com.calsalio.device.logic.control.manager.BluetoothDeviceStateManager;
import com.calsalio.device.logic.control.manager.ob.IBleDeviceObserver;
import com.calsalio.device.sdk.base.DeviceControlSDK;
import com.calsalio.device.sdk.bean.BleRecvData;
import com.calsalio.device.sdk.bean.DevBleData;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.callback.OnSendListener;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.ProtocolBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;

import java.util.List;

/**
 * 蓝牙设备sdk
 *
 */
public class BleDeviceControlSDK extends DeviceControlSDK<DevBleData, BleConfig> {
    private BluetoothDeviceStateManager bluetoothDeviceStateManager;
    private IDataConverter dataConverter;
    private BleConfig config;

    public BleDeviceControlSDK(DeviceBean bean) {
        super(bean);
    }

    @Override
    protected void onInit(BleConfig config, DeviceJsonBean devConfig, boolean isSucess) {
        // The converter is read from the argument, while setDataVersion below acts only on the
        // object returned by clone().
        dataConverter = config.getDataConverter();
        this.config = config.clone();
        // onBleInit may run here and again below. Only the first call starts a
        // bluetoothDeviceStateManager.
        if (this.dataConverter != null) {
            onBleInit(this.config);
        }
        if (devConfig != null) {
            ProtocolDataModel proModel = devConfig.getProtocolDataModel();
            if (proModel == null) {
                if (onDeviceDataListener != null) {
                    // Code -4 covers all three protocol problems here: a null model, an empty list
                    // and a null devConfig.
                    onDeviceDataListener.onDeviceException(-4,
                            new Exception("no xml protocol!"));
                }
            } else {
                List<ProtocolBean> protocolBeans = proModel.getList();
                if (protocolBeans != null && protocolBeans.size() > 0) {
                    // Only the first protocol entry's product version is used, whatever the size
                    // of the list.
                    int productVer = protocolBeans.get(0).getProductVersion();
                    this.config.setDataVersion(productVer);
                    onBleInit(this.config);
                } else {
                    if (onDeviceDataListener != null) {
                        onDeviceDataListener.onDeviceException(-4, new Exception("no xml protocol!"));
                    }
                }
            }

        } else {
            if (onDeviceDataListener != null) {
                onDeviceDataListener.onDeviceException(-4, new Exception("error on get xml protocol!"));
            }
        }
    }

    @Override
    protected boolean isDeviceAlready() {
        // Stays false until onBleInit has created the manager and the manager reports a
        // connection.
        if (bluetoothDeviceStateManager != null && bluetoothDeviceStateManager.getConnected()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onSend(DevBleData data, final OnSendListener listener) {
        // A null payload is dropped without calling the listener.
        if (data == null) {
            return;
        }
        Object dataJson = data.getData();
        int cmd = data.getCmd();
        // Only String payloads are converted. Other types, and Strings when no converter is set,
        // go to the manager as they are.
        if (dataJson instanceof String) {
            if (dataConverter != null) {
                String jsonDataStr = (String) dataJson;
                dataJson = dataConverter.convertToBytes(jsonDataStr);
            }
        }
        try {
            // Before initialisation finishes, the send is skipped and the listener is never
            // called.
            if (bluetoothDeviceStateManager == null) {
                Logc.i("Should not control before init completely!");
                return;
            }
            bluetoothDeviceStateManager.send(cmd, dataJson, this.bean.getMacAddress(), new SendListener() {
                @Override
                public void onSendSuccess(int bleCmd, Object sentData) {
                    if (listener != null) {
                        listener.onSucess();
                    }
                    Logc.i("onSendSuccess");
                }

                @Override
                public void onSendFailed(int bleCmd, Object sentData, Throwable throwable) {
                    if (listener != null) {
                        // Codes tell apart an EncodeException (-2) from any other send failure
                        // (-1).
                        if (throwable instanceof EncodeException) {
                            listener.onFailed(-2, throwable);
                        } else {
                            listener.onFailed(-1, throwable);
                        }
                    }
                    Logc.i("onSendFailed:" + throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBleInit(BleConfig config) {
        if (bluetoothDeviceStateManager != null) {
            return; // already started on this same config object, which now holds the data version
        }
        // The service is started before the observer is registered. The null check above means one
        // manager per instance.
        bluetoothDeviceStateManager = new BluetoothDeviceStateManager();
        bluetoothDeviceStateManager.startBleService(config);
        bluetoothDeviceStateManager.registerObserver(bleDeviceObserver);
    }

    @Override
    protected void onRelease() {
        if (this.bluetoothDeviceStateManager != null) {
            // The manager reference is kept after stopping, so a later onBleInit on this instance
            // returns early.
            this.bluetoothDeviceStateManager.stopBleService();
        }
    }

    private IBleDeviceObserver bleDeviceObserver = new IBleDeviceObserver() {
        @Override
        public void onReceive(int bleCmd, byte[] data, String json) {
            if (onDeviceDataListener == null)
                return;
            BleRecvData recvData = new BleRecvData(bleCmd, data, json);

            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_BLE_DATA, recvData);
        }

        @Override
        public void onDeviceOnlineListener(boolean isOnline, String macAddress) {
            // Events are handled only when the MAC is non-empty and matches the bean's, ignoring
            // case. Events for other devices are ignored.
            if (!TextUtils.isEmpty(macAddress) && bean.getMacAddress().equalsIgnoreCase(macAddress)) {
                Logc.e("[" + macAddress + (isOnline ? "] 设备在线" : "]sheb离线"));
                if (isOnline && onDeviceDataListener != null) {
                    onDeviceDataListener.onDeviceOnLine();
                } else if (onDeviceDataListener != null) {
                    onDeviceDataListener.onDeviceOffLine();
                }
            }
        }

        @Override
        public void onDeviceReconnect(String macAddress) {
            if (!TextUtils.isEmpty(macAddress) && bean.getMacAddress().equalsIgnoreCase(macAddress)) {
                if (onDeviceDataListener != null) {
                    String msg = "[" + macAddress + ":重连]";
                    Logc.e(msg);
                    // A reconnect is passed on as exception -5, not as an offline event.
                    onDeviceDataListener.onDeviceException(-5, new Exception(msg));
                }
            }
        }

        @Override
        public void onDeviceError(String errorMsg) {
            if (onDeviceDataListener == null)
                return;
            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_BLE_ERR, errorMsg);
        }

        @Override
        public void onDeviceReady(String macAddress) {
            if (onDeviceDataListener == null)
                return;
            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_BLE_READY, macAddress);
        }

        @Override
        public void onPower(int power) {
            if (onDeviceDataListener == null)
                return;
            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_BLE_ONPOWER, power);
        }

        @Override
        public String getTargetDeviceMacAddress() {
            // Returns null when no bean is set.
            if (bean == null) {
                return null;
            }
            return bean.getMacAddress();
        }
    };
}
