/*
 * One product's protocol list as parsed by Gson; productId names its cache entries and its slot in
 * the models map.
 */
package com.calsalio.xml.protocol.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一个产品的协议列表及其修改时间
 */
public class ProtocolDataModel implements Serializable {

    private int productId;
    private String protocolDate;
    private List<ProtocolBean> list;

    public int getProductId() {
        return productId;
    }

    public String getProtocolDate() {
        return protocolDate;
    }

    public List<ProtocolBean> getList() {
        return list;
    }
}
