package cn.zalvivio.smart.model;

import com.calsalio.basic.model.DeviceBean;

/**
 * A row of the device tab: the bound device (null for the placeholder row) and its work state index from run data.
 */
public class MyDeviceBean {
    private DeviceBean deviceBean;
    private int curStateIndex;

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public int getCurStateIndex() {
        return curStateIndex;
    }

    public void setCurStateIndex(int curStateIndex) {
        this.curStateIndex = curStateIndex;
    }
}
