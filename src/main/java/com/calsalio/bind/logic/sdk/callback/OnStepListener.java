package com.calsalio.bind.logic.sdk.callback;

/**
 * A bind step as a percentage (step * 25).
 */
public interface OnStepListener {
    void onStep(int percent, String msg);
}
