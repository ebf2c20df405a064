package com.calsalio.basic.data.http.okhttp.listener;

/**
 * Listener of a file upload (HetParamsMerge.addFile); every caller passes null.
 */
public interface UploadProgressListener {
}
