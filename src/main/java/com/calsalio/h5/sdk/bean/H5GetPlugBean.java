/*
 * Carries one status of the plug service as fields set one by one. clone() takes a shallow copy,
 * so each broadcast keeps the values it had while the original goes on changing. The copy and the
 * original still share the same H5DevicePlugBean object.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * A plug service status broadcast: 1000 start, 1002 progress, 1003 page path, 1004 new version, 1005 failed (errId), 1006 done.
 */
public class H5GetPlugBean implements Serializable, Cloneable {
    private int status;
    /**
     * Stays 0 until set, so copies made for other statuses carry whatever progress was last set.
     */
    private int progess;
    private int errId;
    private String errMsg;
    private String h5PlugPath;
    private H5DevicePlugBean h5DevicePlugBean;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgess() {
        return progess;
    }

    public void setProgess(int progess) {
        this.progess = progess;
    }

    public int getErrId() {
        return errId;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getH5PlugPath() {
        return h5PlugPath;
    }

    public void setH5PlugPath(String h5PlugPath) {
        this.h5PlugPath = h5PlugPath;
    }

    public H5DevicePlugBean getH5DevicePlugBean() {
        return h5DevicePlugBean;
    }

    public void setH5DevicePlugBean(H5DevicePlugBean h5DevicePlugBean) {
        this.h5DevicePlugBean = h5DevicePlugBean;
    }

    /** A copy of the status as it is now, for one broadcast. */
    @Override
    public H5GetPlugBean clone() {
        H5GetPlugBean o = null;
        try {
            // Object.clone copies every field by value, so the H5DevicePlugBean reference is
            // shared rather than copied; the class implements Cloneable, so this call succeeds.
            o = (H5GetPlugBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Only reached if Cloneable were dropped from the class; the stack trace is printed
            // and null is returned.
            e.printStackTrace();
        }
        return o;
    }
}
