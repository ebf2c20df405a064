/*
 * Base for decoders; it gives each one the shared ProtocolManager singleton and a helper that runs
 * a definition's decode.
 */
package com.calsalio.xml.protocol.coder.decode;

import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.bean.ProtocolDefinition;

/**
 * 协议解码器基类，协议定义从 ProtocolManager 查找
 */
public abstract class AbstractDecoder {

    protected ProtocolManager protocolXmlManager = ProtocolManager.getInstance();

    public abstract <T> T decode(Object data) throws Exception;

    /**
     * 按协议定义把数据解成 json 字符串
     */
    @SuppressWarnings("unchecked")
    protected <T> T decode(ProtocolDefinition definition, byte[] data) {
        // The definition returns a String, so T must be String or a supertype of it at the call
        // site.
        return (T) definition.decode(data);
    }
}
