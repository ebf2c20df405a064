/*
 * Base for Wi-Fi provisioning that also listens for UDP data. onModuleConfig stores the listener
 * and activity, takes the UDP socket and HTTP API from moduleApi when it is a NetWorkApi, and
 * passes the data to startConfig. onModuleConnect passes a ModuleBean to the abstract connect.
 * onUdpDataRecv asks the subclass whether a packet completes discovery and, if it does, copies the
 * packet's address and protocol fields into moduleBean. onDestroy and onStopConfig forward to
 * release and stopConfig.
 */
package com.calsalio.module.impl;

import android.app.Activity;

import com.calsalio.module.api.NetWorkApi;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.ISocketUdpApi;
import com.calsalio.module.api.callback.OnUdpDataListener;
import com.calsalio.module.base.BaseModuleFactory;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.callback.OnModuleConfigListener;
import com.calsalio.module.callback.OnModuleRegisterListener;
import com.calsalio.module.util.Logc;

/**
 * WiFi配网基类
 */

public abstract class WiFiModuleFactory extends BaseModuleFactory implements OnUdpDataListener {
    protected OnModuleConfigListener onModuleConfigListener;
    protected OnModuleRegisterListener onModuleRegisterListener;

    protected Activity activity;
    /**
     * Set from the data given to onModuleConfig or onModuleConnect; the latest ModuleBean replaces
     * the earlier one and receives the addresses found over UDP.
     */
    protected ModuleBean moduleBean;

    protected ISocketUdpApi socketUdpApi;
    protected IHeTHttpApi httpApi;

    /**
     * 设备配网
     *
     * @param activity               上下文
     * @param object                 配网的数据
     * @param onModuleConfigListener 配网结果回调
     * @return 0为正常开始配网
     */

    public int onModuleConfig(Activity activity, Object object, OnModuleConfigListener onModuleConfigListener) {
        this.onModuleConfigListener = onModuleConfigListener;
        this.activity = activity;
        if (moduleApi != null) {
            if (moduleApi instanceof NetWorkApi) {
                NetWorkApi netWorkApi = (NetWorkApi) moduleApi;
                socketUdpApi = netWorkApi.getSocketUdp();
                httpApi = (IHeTHttpApi) netWorkApi.getHttpApi();
                if (httpApi == null) {
                    Logc.e("httpApi is null");
                }
            }
        }
        if (object != null) {
            if (object instanceof ModuleBean) {
                moduleBean = (ModuleBean) object;
            }
            // A non-null object of another type still reaches startConfig and leaves moduleBean
            // unchanged; only null yields 1 here.
            return startConfig(activity, object);
        } else {
            return 1;
        }
    }

    /**
     * 设备注册
     *
     * @param object                   注册的数据
     * @param onModuleRegisterListener 注册结果回调
     * @return 0为正常开始注册
     */

    public int onModuleConnect(Object object, OnModuleRegisterListener onModuleRegisterListener) {
        this.onModuleRegisterListener = onModuleRegisterListener;
        if (object != null) {
            if (object instanceof ModuleBean) {
                moduleBean = (ModuleBean) object;
                return connect(moduleBean);
            } else {
                return 2;
            }
        } else {
            // 1 means null data and 2 means an object that is not a ModuleBean; any other value
            // comes from connect.
            return 1;
        }

    }

    /**
     * 具体连接方式
     */

    protected abstract int connect(Object object);

    /**
     * 停止配网
     */

    public void onDestroy() {
        release();
    }

    /**
     * 停止配网
     */

    public void onStopConfig() {
        stopConfig();
    }

    @Override
    public int getInterval() {
        return 0;
    }

    /**
     * 判断Udp数据是否完成
     */
    protected abstract boolean isUdpDataFinish(Object data);

    @Override
    public void onUdpDataRecv(Object data) {
        // The subclass decides what counts as finished, and only then are the device's fields
        // merged.
        boolean isDataRecv = isUdpDataFinish(data);
        if (isDataRecv) {
            if (data instanceof ModuleBean) {
                ModuleBean module = (ModuleBean) data;
                // moduleBean may still be null if no config or connect call has stored one, in
                // which case the copy is skipped.
                if (moduleBean != null) {
                    moduleBean.setIp(module.getIp());
                    moduleBean.setPort(module.getPort());
                    moduleBean.setDevMacAddr(module.getDevMacAddr());
                    moduleBean.setProtocolHead(module.getProtocolHead());
                    moduleBean.setProtocolVersion(module.getProtocolVersion());
                }
            }
        }

    }
}
