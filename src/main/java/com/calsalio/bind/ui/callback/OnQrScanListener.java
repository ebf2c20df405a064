/*
 * Callback that receives a scanned QR string and returns a boolean.
 */
package com.calsalio.bind.ui.callback;

public interface OnQrScanListener {
    boolean onQrScanResult(String result);
}
