package com.calsalio.basic.data.http.okhttp.listener;

/**
 * Progress of a file download (Api.download).
 */
public interface DownloadProgressListener {
    void onStart();

    void update(long currentBytes, long contentLength, boolean done);

    void onFailed(Throwable throwable);

    /**
     * @param path the saved file
     */
    void onComplete(String path);
}
