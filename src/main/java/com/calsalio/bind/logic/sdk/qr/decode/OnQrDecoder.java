package com.calsalio.bind.logic.sdk.qr.decode;

import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;

/**
 * An app's own reading of a code in the "param" format.
 */
public interface OnQrDecoder {
    QrCodeBean onDecode(String content);
}
