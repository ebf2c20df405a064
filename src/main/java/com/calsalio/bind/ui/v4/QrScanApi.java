/*
 * Adapts the QR scan API interface to the HeTQrSDK singleton: it starts a scanner from the given
 * activity and relays either the decoded text or the scan error to an optional listener.
 */
package com.calsalio.bind.ui.v4;

import android.app.Activity;

import com.calsalio.bind.ui.qr.HeTQrSDK;
import com.calsalio.bind.sdk.qrcode.callback.OnQrScanListener;
import com.calsalio.bind.ui.qr.OnScanErrorCallback;
import com.calsalio.module.api.qr.IQrScanApi;
import com.calsalio.module.api.qr.OnQrScanApiListener;

public class QrScanApi implements IQrScanApi {

    @Override
    public void startQrScan(Activity context, final OnQrScanApiListener onQrScanApiListener) {

        // Without an activity no scanner starts and the listener hears nothing.
        if (context == null)
            return;

        HeTQrSDK.getInstance().startQrScanner(context, new OnQrScanListener() {
            @Override
            public void onQrResult(String content) {

                if (onQrScanApiListener != null)
                    onQrScanApiListener.onQrScanResult(content);
            }
        }, new OnScanErrorCallback() {
            @Override
            public void onScanError(Throwable t) {

                // Every scan error is reported through the camera-open error callback.
                if (onQrScanApiListener != null)
                    onQrScanApiListener.onScanQRCodeOpenCameraError(t);
            }
        });

    }
}
