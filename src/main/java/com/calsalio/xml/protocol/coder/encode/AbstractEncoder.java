/*
 * Base for encoders, each holding the shared ProtocolManager singleton for protocol lookups.
 */
package com.calsalio.xml.protocol.coder.encode;

import com.calsalio.xml.protocol.ProtocolManager;

/**
 * 协议编码器基类，协议定义从 ProtocolManager 查找
 */
public abstract class AbstractEncoder {

    protected ProtocolManager protocolXmlManager = ProtocolManager.getInstance();

    public abstract byte[] encode(Object data);
}
