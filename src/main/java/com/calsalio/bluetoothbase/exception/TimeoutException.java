/*
 * This is not java.util.concurrent.TimeoutException: it is a BleException of kind TIMEOUT with
 * fixed text.
 */
package com.calsalio.bluetoothbase.exception;

import com.calsalio.bluetoothbase.common.BleExceptionCode;

public class TimeoutException extends BleException {
    public TimeoutException() {
        super(BleExceptionCode.TIMEOUT, "Timeout Exception Occurred!");
    }
}
