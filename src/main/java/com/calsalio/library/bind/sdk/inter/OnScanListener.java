/*
 * Receives a scan's outcome: the found result, state text, a failure code and current-of-total
 * progress.
 */
package com.calsalio.library.bind.sdk.inter;

public interface OnScanListener {

    void onScanResult(Object result);

    void onScanState(int state, String des);

    void onScanFailed(int errCode);

    void onScanProgress(float current, float total);
}
