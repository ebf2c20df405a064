package com.calsalio.module.api.qr;

/**
 * Claims a scanned text that no built-in format reads; -1 = not claimed.
 */
public interface IQrResultInterceptor {
    int onInterceptor(String content);
}
