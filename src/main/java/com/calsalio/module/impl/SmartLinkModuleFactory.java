/*
 * Handles SmartLink provisioning over Wi-Fi. startConfig opens the UDP listener with this object
 * as receiver, then sends the router SSID and password through the abstract packet sender.
 * Incoming UDP beans are matched against the configured device by type and subtype; a match copies
 * the device's address and protocol fields into moduleBean and reports it via onModuleDiscover.
 * connect builds a HeTDevRegisterApi for registration, and release tears down UDP, configuration
 * and registration in that order.
 */
package com.calsalio.module.impl;

import android.app.Activity;

import com.calsalio.module.api.HeTDevRegisterApi;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.module.util.Logc;
import com.calsalio.udp.core.smartlink.BindDataInteractions;

/**
 * SmartLink WiFi配网处理类
 */

public abstract class SmartLinkModuleFactory extends WiFiModuleFactory {


    /**
     * connect creates this when it receives a ModuleBean, and it is kept so that release can free
     * it; it is null until then.
     */
    private HeTDevRegisterApi registerApi;

    /**
     * 配网间隔
     */

    public int getInterval() {
        return 0;
    }


    /**
     * UDP数据
     *
     * @param command UDP命令码
     */

    public int isCmd(short command) {
        // Returns 1 for a discover reply or an announce command and 0 for any other command code.
        if (command == BindDataInteractions.CMD_DISCOVER_REPLY || command == BindDataInteractions.CMD_ANNOUNCE) {
            return 1;
        }
        return 0;
    }

    /**
     * 判断收到的UDP数据是否来自目标设备，是则回调发现设备。
     */

    protected boolean isUdpDataFinish(Object data) {
        if (data == null) {
            return false;
        }
        if (data instanceof ModuleBean) {
            ModuleBean deviceBean = (ModuleBean) data;
            // A match needs both devType and devSubType equal to those of the stored bean; after
            // this returns true, onUdpDataRecv in the base class copies the same five fields
            // again.
            if (isDeviceTypeEqual(deviceBean)) {
                moduleBean.setIp(deviceBean.getIp());
                moduleBean.setPort(deviceBean.getPort());
                moduleBean.setDevMacAddr(deviceBean.getDevMacAddr());
                moduleBean.setProtocolHead(deviceBean.getProtocolHead());
                moduleBean.setProtocolVersion(deviceBean.getProtocolVersion());
                if(onModuleConfigListener!=null){
                    onModuleConfigListener.onModuleDiscover(moduleBean);
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 判断设备类型是否和原有的设备类型相同。
     */

    private boolean isDeviceTypeEqual(ModuleBean deviceBean) {
        // Until onModuleConfig or onModuleConnect stores a bean, moduleBean is null, so every
        // received packet is rejected.
        if (moduleBean == null) {
            return false;
        }
        if (deviceBean == null) {
            return false;
        }
        boolean isEqual = (deviceBean.getDevType() == moduleBean.getDevType()) && (deviceBean.getDevSubType() == moduleBean.getDevSubType());
        deviceBean.getCommand();
        return isEqual;
    }

    /**
     * 默认开启UDP服务端
     *
     * @param activity 上下文
     * @param data     用于注册的数据
     */

    public int startConfig(Activity activity, Object data) {
        if (data != null) {
            if (socketUdpApi != null) {
                // UDP is started first, so this object is already registered as listener when
                // sending begins; a missing socket is only logged.
                socketUdpApi.startUdp(this);
            } else {
                Logc.e("socketUdpApi is null");
            }
            if (data instanceof ModuleBean) {
                WiFiBean wiFiBean = ((ModuleBean) data).getRouterWiFi();
                // Any exception from sending, including one caused by a null router WiFi bean, is
                // reported to the listener as state -1 with its message, and 0 is still returned.
                try {
                    //开始发送包数据
                    startConfig(activity, wiFiBean.getSsid(), wiFiBean.getPassword());
                }catch (Exception e){
                    e.printStackTrace();
                    if(onModuleConfigListener!=null){
                        onModuleConfigListener.onModuleState(-1,e.getMessage());
                    }
                }
                return 0;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    /**
     * 具体的发包实现
     */
    public abstract void startConfig(Activity activity, String wifiSsid, String password)  throws Exception;

    public void release() {
        //注销UDP
        if (socketUdpApi != null) {
            socketUdpApi.stopUdp();
        }
        //停止配网
        stopConfig();
        //注销注册
        if (registerApi != null) {
            registerApi.release();
        }

    }

    protected int connect(Object data) {
        if (data != null) {
            if (data instanceof ModuleBean) {
                ModuleBean deviceBean = (ModuleBean) data;
                if (deviceBean == null) {
                    return 1;
                }
                registerApi = new HeTDevRegisterApi(onModuleRegisterListener, httpApi, socketUdpApi);
                return registerApi.startRegister(deviceBean);
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }
}
