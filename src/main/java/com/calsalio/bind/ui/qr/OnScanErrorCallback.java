/*
 * Receives camera failures reported by QrScanActivity while it probes or opens the camera.
 */
package com.calsalio.bind.ui.qr;

public interface OnScanErrorCallback {
    void onScanError(Throwable throwable);
}
