/*
 * Wraps a BindDataInteractions UDP session so that subclasses can find devices matching the
 * product held in the inherited data field. A discovered UDP device whose type and subtype both
 * equal data's is copied onto a clone of data, with its address, port, MAC, ids, brand and
 * protocol version, and passed to the abstract onFindDevice. Subclasses start and stop the UDP
 * service around their own flow and can attach an SSID-receipt listener to the same session.
 */
package com.calsalio.bind.logic.api.bind.factory;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.smartlink.BindDataInteractions;
import com.calsalio.udp.core.smartlink.bind.OnDeviceDiscoverListener;
import com.calsalio.udp.core.smartlink.bind.OnDeviceRecvSsidListener;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;

public abstract class UdpBindFactory<T> extends BindFactory<T> {

    private BindDataInteractions dataInteractions = new BindDataInteractions(new OnDeviceDiscoverListener<UdpDeviceDataBean>() {
        @Override
        public void onDiscover(UdpDeviceDataBean udpDeviceDataBean) {
            // Discoveries that arrive before a subclass has set data are dropped, since there is
            // nothing to match them against.
            if (data == null) return;
            Logc.i(Logc.HetLogRecordTag.INFO_WIFI, "过滤设备条件:大类[" + data.getDeviceTypeId() + "] 小类[" + data.getDeviceSubtypeId() + "]");

            if (data != null && udpDeviceDataBean != null
                    && udpDeviceDataBean.getDeviceType() == data.getDeviceTypeId()
                    && udpDeviceDataBean.getDeviceSubType() == data.getDeviceSubtypeId()) {
                // Each match gets its own clone, so the data template is never changed; if the
                // clone is null, the device is dropped.
                DeviceProductBean deviceProductBean = data.clone();
                if (deviceProductBean != null) {
                    deviceProductBean.setIp(udpDeviceDataBean.getIp());
                    deviceProductBean.setPort(udpDeviceDataBean.getPort());
                    deviceProductBean.setDeviceMacAddr(udpDeviceDataBean.getDeviceMac());
                    deviceProductBean.setDeviceTypeId(udpDeviceDataBean.getDeviceType());
                    deviceProductBean.setDeviceSubtypeId(udpDeviceDataBean.getDeviceSubType());
                    deviceProductBean.setBrandId(udpDeviceDataBean.getCustomerId());
                    // Open-protocol devices are marked as protocol version 11 and all others as
                    // 10.
                    deviceProductBean.setProtocolVersion(udpDeviceDataBean.isOpenProtocol() ?11:10);
                    onFindDevice(deviceProductBean);
                }
            }
        }
    });

    protected void startUdpService() throws Exception {
        dataInteractions.startUdpService(AppDelegate.getAppContext());
    }

    /**
     * Stopping goes through stopConfigDeviceModule on the same interaction object that
     * startUdpService started.
     */
    protected void stopUdpService() throws Exception {
        dataInteractions.stopConfigDeviceModule(AppDelegate.getAppContext());
    }


    public void setOnDeviceRecvSsidListener(OnDeviceRecvSsidListener onDeviceRecvSsidListener) {
        if (dataInteractions != null) {
            dataInteractions.setOnDeviceRecvSsidListener(onDeviceRecvSsidListener);
        }
    }

    public BindDataInteractions getDataInteractions() {
        return dataInteractions;
    }

    public abstract void onFindDevice(DeviceProductBean deviceProductBean);
}
