package com.calsalio.h5.sdk.callback;

/**
 * Starts the download of the new plug that was offered.
 */
public interface OnH5UpdateHandle {
    void startUpdate();
}
