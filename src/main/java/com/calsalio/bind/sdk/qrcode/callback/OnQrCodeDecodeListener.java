/*
 * Callback contract for a QR decode run: start, each decoded result tagged with one of the QR_
 * type codes, an error, and completion.
 */
package com.calsalio.bind.sdk.qrcode.callback;

import com.calsalio.bind.bean.device.DevProductBean;

public interface OnQrCodeDecodeListener {
    int QR_OLD=0;
    int QR_MAC_IMEI=1;
    int QR_FILTER=2;
    void onPreExecute();

    void onDecode(int type,DevProductBean result);

    void onException(Throwable e);

    void onCompleteExecute();

}
