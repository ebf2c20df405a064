package com.calsalio.hetbleotasdk.callback;

/**
 * Steps of a firmware update as an OTA manager reports them.
 */
public interface IOtaProcedure {
    void onStartUpgrade();

    void onProgress(int progress);

    void onCompleted();

    void onError(String message);

    void onMessage(String message);
}
