/*
 * One entry of the server's protocol list. Gson fills it in ProtocolManager.parse, so it needs no
 * setters.
 */
package com.calsalio.xml.protocol.model;

import com.calsalio.xml.protocol.coder.bean.BaseDefinition;

import java.io.Serializable;
import java.util.List;

/**
 * 产品的一条指令协议（服务器协议列表中的一项）；command 为四位十六进制，如 "0104"
 */
public class ProtocolBean implements Serializable {

    private int productId;
    /**
     * Becomes the first part of the version key and the dataVersion fallback in calcUpdateFlag.
     */
    private int productVersion;
    private int deviceType;
    private int deviceSubType;
    private String command;
    /**
     * Field layout in body order, handed to ProtocolDefinition.
     */
    private List<BaseDefinition> fields;

    public int getProductId() {
        return productId;
    }

    public int getProductVersion() {
        return productVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public String getCommand() {
        return command;
    }

    public List<BaseDefinition> getFields() {
        return fields;
    }
}
