/*
 * Connects to the Bluetooth device carried in a bind bean and reads two characteristics of its
 * device information service. The first goes into the MCU version and the second into the
 * Bluetooth version, and only then is the filled bean reported as success. The reads are chained
 * inside callbacks, so the second starts only after the first succeeds. The bean and callback sit
 * in fields because the second read's callbacks run from getBluetoothVersion, outside bleConnect.
 * Every failure and the final success end with release.
 */
package com.calsalio.bind.logic.api.bind.modules.ble;

import android.bluetooth.BluetoothGatt;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.callback.IBindStatusCallback;
import com.calsalio.bind.logic.api.bind.modules.ble.model.BelDetailBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.log.Logc;

/**
 * 蓝牙
 */
public class BleModuleTwoRomImpl extends BleModulesImpl {

    /**
     * Set by bleConnect and read by getBluetoothVersion; a second connect on the same instance
     * before the first finishes overwrites both, so the first attempt's result goes to the newer
     * callback.
     */
    IBindStatusCallback<DeviceProductBean> statusCb;
    DeviceProductBean bleVersion;

    @Override
    public void connect(IBindStatusCallback<DeviceProductBean> cb, DeviceProductBean data) {
        bleConnect(cb, data);
    }

    private void bleConnect(final IBindStatusCallback<DeviceProductBean> cb, DeviceProductBean data) {
        // With no bean or no Bluetooth detail nothing happens and the callback is never called, so
        // the caller gets neither success nor failure.
        if (data != null && data.getBleBean() != null) {
            bleVersion = data;
            statusCb = cb;
            BelDetailBean belDetailBean = data.getBleBean();
            bleVersion.setDeviceMacAddr(belDetailBean.getMac());
            // A non-numeric brand id is skipped, leaving whatever brand id the bean already held.
            if (Utils.isNum(belDetailBean.getBrandId())) {
                bleVersion.setBrandId(Integer.valueOf(belDetailBean.getBrandId()));
            }

            // getDev() must be non-null, since it is dereferenced for this log before being passed
            // to connect.
            Logc.i("############### 准备连接蓝牙" + belDetailBean.getDev().getName());

            ViseBluetooth.getInstance()
                    .connect(belDetailBean.getDev(), false, new IConnectCallback() {
                        @Override
                        public void onConnectSuccess(BluetoothGatt gatt, int status) {
                            Logc.i("############### 蓝牙连接成功");
                            // 设备信息服务 / 软件版本特征
                            ViseBluetooth.getInstance()
                                    .withUUIDString("0000180a-0000-1000-8000-00805f9b34fb", "00002a28-0000-1000-8000-00805f9b34fb", null);

                            ViseBluetooth.getInstance().readCharacteristic(new IBleCallback<byte[]>() {
                                @Override
                                public void onSuccess(byte[] data, int status) {
                                    // The raw bytes become a hex string, which is converted back
                                    // to text and trimmed.
                                    String version = ConvertUtil.convertHexToString(HexUtil.encodeHexStr(data)).trim();
                                    bleVersion.setMcuVersion(version);


                                    // The second read starts only here, after the first value is
                                    // stored.
                                    getBluetoothVersion();

                                    Logc.i("============= version=" + "========" + version);
                                }

                                @Override
                                public void onFailure(BleException exception) {

                                    cb.onFailed(new Exception(exception.getDescription()));

                                    if (AppDelegate.getAppContext() != null) {
                                        ModuleManager.getInstance().setBindFailedReason(AppDelegate.getAppContext().getResources().getString(R.string.ble_failed_read_error) + exception.getDescription());
                                    }
                                    release();
                                }
                            });

                        }

                        @Override
                        public void onConnectFailure(BleException exception) {
                            Logc.i("############### 蓝牙连接失败");
                            cb.onFailed(new Exception(exception.getDescription()));

                            if (AppDelegate.getAppContext() != null) {
                                ModuleManager.getInstance().setBindFailedReason(AppDelegate.getAppContext().getResources().getString(R.string.ble_failed_connect_error));
                            }

                            release();
                        }

                        // A disconnect only logs; it neither fails the bind nor notifies the
                        // callback.
                        @Override
                        public void onDisconnect(String mac) {
                            Logc.i("############### 蓝牙断开");

                        }
                    });
        }
    }


    @Override
    protected void release() {
        ViseBluetooth.getInstance().clear();
    }


    private void getBluetoothVersion() {
        // 设备信息服务 / 固件版本特征
        ViseBluetooth.getInstance()

                .withUUIDString("0000180a-0000-1000-8000-00805f9b34fb", "00002a26-0000-1000-8000-00805f9b34fb", null);

        ViseBluetooth.getInstance().readCharacteristic(new IBleCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data, int status) {
                String version = ConvertUtil.convertHexToString(HexUtil.encodeHexStr(data)).trim();
                bleVersion.setBluetoothVersion(version);
                Logc.i("============= version=" + "========" + version);

                // release runs before onSucess, so the connection is cleared before the caller
                // hears of success.
                release();
                statusCb.onSucess(bleVersion);
            }

            @Override
            public void onFailure(BleException exception) {

                statusCb.onFailed(new Exception(exception.getDescription()));

                if (AppDelegate.getAppContext() != null) {
                    ModuleManager.getInstance().setBindFailedReason(AppDelegate.getAppContext().getResources().getString(R.string.ble_failed_read_error) + exception.getDescription());
                }

                release();
            }
        });

    }


    /**
     * Strips every dot and every uppercase V, then parses the rest as a decimal int, dropping
     * leading zeros. For example, "V01.2" becomes "012", then 12, and is returned as "12".
     * Non-numeric text prints the stack trace and returns "0". A null input throws inside the try,
     * and the Throwable branch also returns "0".
     */
    private String parseVersionFromString(String input) {
        String result = "";
        try {
            result = input.replaceAll("\\.", "");
            result = result.replace("V", "");
            return String.valueOf(Integer.parseInt(result));
        } catch (NumberFormatException e) {
            e.printStackTrace();

        } catch (Throwable e) {
            return "0";
        }
        return "0";
    }

    /**
     * 功能描述：蓝牙Ble版本信息的来源参数
     */
    public enum VersionType {
        AP, OTHER, MCU, BLE
    }


}
