/*
 * Bridges an HTML5 device page to a Bluetooth LE layer that subclasses supply. It hooks into the
 * control activity's startup. Once the parent has built the web view and bridge manager, it
 * registers itself as the manager's BLE data source and calls initBleManagerCom. After the
 * parent's teardown it calls destroyBleManagerCom. Requests from the page (set time, read time,
 * real-time data, history, clear history) arrive through the data interface and are passed
 * one-to-one to abstract ...Com methods, while the send methods push state, power, status and
 * proxied HTTP calls back through the manager.
 */
package com.calsalio.h5.sdk.base;

import android.os.Bundle;

import com.calsalio.h5.sdk.callback.IGetBleDataInterface;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IH5BleHistroyCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;

import java.util.TreeMap;

public abstract class H5BaseBleControlActivity extends H5CommonBaseControlActivity implements IGetBleDataInterface {

    private final String TAG = H5BaseBleControlActivity.class.getSimpleName();

    /**
     * activity create life cycle
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent onCreate has created h5BridgeManager and called
        // initExtraH5NativeBridge, so the BLE layer starts with the bridge already wired to this
        // activity.
        initBleManagerCom();
    }


    /**
     * ble对象初始化
     */
    protected abstract void initBleManagerCom();

    /**
     * ble对象销毁
     */
    protected abstract void destroyBleManagerCom();

    /**
     * 初始化一些额外的native和HTML5之间的交互接口
     */
    @Override
    public void initExtraH5NativeBridge() {
        if (h5BridgeManager != null) {
            // Lets the bridge manager route the page's BLE data requests to the get and set
            // methods below.
            h5BridgeManager.setGetBleeDataInterface(this);
        }
    }

    /**
     * 初始化界面的一些控件参数数据
     */
    @Override
    public void initControlData() {

    }

    /**
     * activity destroy life cycle
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the parent has removed its Rx listeners and destroyed the web view, so the
        // page can no longer reach the BLE layer while it is torn down.
        destroyBleManagerCom();
    }

    @Override
    protected void send(String content, IMethodCallBack callback) {

    }

    @Override
    public void setBLETimeData(final IH5BleCallBack bleCallBack) {
        setBLETimeDataCom(bleCallBack);
    }

    /**
     * 设置BLE的时间数据
     */
    protected abstract void setBLETimeDataCom(final IH5BleCallBack bleCallBack);

    /**
     * 获取实时数据
     */
    @Override
    public void getBLERealTimeData(final IH5BleCallBack bleCallBack) {
        getBLERealTimeDataCom(bleCallBack);
    }

    protected abstract void getBLERealTimeDataCom(final IH5BleCallBack bleCallBack);

    @Override
    public void getBLETimeData(final IH5BleCallBack bleCallBack) {

        getBLETimeDataCom(bleCallBack);

    }

    protected abstract void getBLETimeDataCom(final IH5BleCallBack bleCallBack);

    @Override
    public void getBLEHistoryData(IH5BleHistroyCallBack h5BleHistroyCallBack) {
        getBLEHistoryDataCom(h5BleHistroyCallBack);

    }

    protected abstract void getBLEHistoryDataCom(IH5BleHistroyCallBack h5BleHistroyCallBack);

    @Override
    public void clearBleHistroyDate() {
        clearBleHistroyDateCom();
    }

    protected abstract void clearBleHistroyDateCom();

    public void sendBleState(int state) {
        // Each push method drops its value when no bridge manager exists.
        if (h5BridgeManager != null)
            h5BridgeManager.sendBleState(state);
    }

    public void sendBLEPower(int power) {
        if (h5BridgeManager != null) {
            h5BridgeManager.sendBLEPower(power);
        }
    }

    public void sendBLEStatusData(String statusData) {
        if (h5BridgeManager != null)
            h5BridgeManager.sendBLEStatusData(statusData);
    }


    public void relNativeProxyHttp(String webUrl, TreeMap<String, String> map, final int tag, int connectTimeout, final IMethodCallBack callBack) {

        // Without a manager no request is made and callBack is never invoked.
        if (h5BridgeManager != null)
            h5BridgeManager.relNativeProxyHttp(webUrl, map, tag, connectTimeout, callBack);

    }
}
