/*
 * Checked, so every encode caller must handle a failed conversion.
 */
package com.calsalio.xml.protocol.coder.exception;

/**
 * 协议编码失败（无协议、字段值不合法）
 */
public class EncodeException extends Exception {

    public EncodeException(String message) {
        super(message);
    }
}
