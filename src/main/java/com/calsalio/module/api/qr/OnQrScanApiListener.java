/*
 * Receives scanned QR text, or the error from opening the camera.
 */
package com.calsalio.module.api.qr;

public interface OnQrScanApiListener {
    void onQrScanResult(String content);

    void onScanQRCodeOpenCameraError(Throwable throwable);
}
