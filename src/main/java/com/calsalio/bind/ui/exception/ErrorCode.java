/*
 * Numeric error codes; QR_FORMAT_ERROR is reported when a bar-code lookup returns no product.
 */
package com.calsalio.bind.ui.exception;

public class ErrorCode {
    public static final int QR_FORMAT_ERROR = 1000001;
}
