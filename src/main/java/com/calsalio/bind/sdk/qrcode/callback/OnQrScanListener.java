/*
 * Serializable callback that receives the scanned QR text as a string.
 */
package com.calsalio.bind.sdk.qrcode.callback;

import java.io.Serializable;

public interface OnQrScanListener extends Serializable {
    public void onQrResult(String result);
}
