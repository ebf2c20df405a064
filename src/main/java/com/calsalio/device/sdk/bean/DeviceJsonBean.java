/*
 * Carries a device's configuration, runtime and error JSON strings together with a
 * ProtocolDataModel holding the device rule, as one Serializable value. Each constructor fills
 * only the fields it takes and leaves the others null, so callers use the setters to fill in
 * whatever a constructor skipped.
 */
package com.calsalio.device.sdk.bean;

import com.calsalio.xml.protocol.model.ProtocolDataModel;

import java.io.Serializable;

/**
 * 描述: 传递设备规则对象
 */
public class DeviceJsonBean implements Serializable{
    /**配置的json*/
    private String configJson;
    /**运行的json*/
    private String runJson;
    /**错误的json*/
    private String errorJson;

    /**
     *  设备规则单独传递
     */
    private ProtocolDataModel protocolDataModel;


    public ProtocolDataModel getProtocolDataModel() {
        return protocolDataModel;
    }

    public void setProtocolDataModel(ProtocolDataModel protocolDataModel) {
        this.protocolDataModel = protocolDataModel;
    }

    public DeviceJsonBean()
    {

    }

    /**
     * Leaves errorJson null; the rule model is set here alongside the config and run JSON.
     */
    public DeviceJsonBean(String configJson, String runJson, ProtocolDataModel protocolDataModel)
    {
        this.configJson = configJson;
        this.runJson = runJson;
        this.protocolDataModel = protocolDataModel;
    }
    /**
     * Leaves errorJson and protocolDataModel null.
     */
    public DeviceJsonBean(String configJson, String runJson)
    {
        this.configJson = configJson;
        this.runJson = runJson;
    }

    /**
     * Leaves protocolDataModel null; set it afterwards with setProtocolDataModel if it is needed.
     */
    public DeviceJsonBean(String configJson, String runJson, String errorJson) {
        this.configJson = configJson;
        this.runJson = runJson;
        this.errorJson = errorJson;
    }

    public String getConfigJson() {
        return configJson;
    }

    public void setConfigJson(String configJson) {
        this.configJson = configJson;
    }

    public String getRunJson() {
        return runJson;
    }

    public void setRunJson(String runJson) {
        this.runJson = runJson;
    }

    public String getErrorJson() {
        return errorJson;
    }

    public void setErrorJson(String errorJson) {
        this.errorJson = errorJson;
    }

    /**
     * Prints only the three JSON strings; protocolDataModel is not part of the text.
     */
    @Override
    public String toString() {
        return "DeviceJsonBean{" +
                "configJson='" + configJson + '\'' +
                ", runJson='" + runJson + '\'' +
                ", errorJson='" + errorJson + '\'' +
                '}';
    }
}
