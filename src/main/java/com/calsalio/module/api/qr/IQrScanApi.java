/*
 * Starts a QR scan from the given activity and reports results through the listener.
 */
package com.calsalio.module.api.qr;

import android.app.Activity;

public interface IQrScanApi {
    void startQrScan(Activity activity,OnQrScanApiListener qrScanApiListener);
}
