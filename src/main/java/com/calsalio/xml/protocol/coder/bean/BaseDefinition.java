/*
 * Describes one field of a command layout as read from the server list.
 */
package com.calsalio.xml.protocol.coder.bean;

import java.io.Serializable;

/**
 * 协议中的一个字段：名称、在数据体中的字节偏移（即 updateFlag 中的位序号）、字节长度
 */
public class BaseDefinition implements Serializable {

    private String property;
    /**
     * Overwritten by the ProtocolDefinition constructor for every field except updateFlag, which
     * keeps its parsed value.
     */
    private int index;
    /**
     * Size in bytes; a field with zero or negative length is dropped.
     */
    private int length;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
