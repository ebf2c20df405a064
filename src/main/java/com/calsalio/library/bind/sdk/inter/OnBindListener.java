/*
 * Receives a bind's outcome: the success result, a failure code, state text and current-of-total
 * progress.
 */
package com.calsalio.library.bind.sdk.inter;

public interface OnBindListener {

    void onBindSucess(Object result);

    void onBindFailed(int errCode);

    void onBindState(int state, String des);

    void onBindProgress(float current, float total);
}
