package com.calsalio.bind.logic.sdk.callback;

import java.util.List;

/**
 * A product's own QR decoder (QrBindApi), picked by product id.
 */
public interface OnQrDecode {
    /**
     * The product ids this decoder reads.
     */
    List<Integer> getQrFilter();

    String onDecode(int productId, String content);
}
