/*
 * Turns raw scanned content into a decoder-specific result of type T.
 */
package com.calsalio.bind.logic.sdk.qr.decode;

public interface OnHeTQrDecoder<T> {
    T onDecode(String content);
}
