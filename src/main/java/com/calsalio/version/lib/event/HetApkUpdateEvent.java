/*
 * Carries one download state with byte counts. progress and total are the bytes received and
 * expected while downloading, both equal the file length on success, and both are zero on failure.
 */
package com.calsalio.version.lib.event;

/**
 * Download state of HetUpdateService, posted on "het_event_update_download".
 */
public class HetApkUpdateEvent {

    public long progress;
    public long total;
    public ApkUpdateEventType eventType;

    public HetApkUpdateEvent(ApkUpdateEventType eventType, long progress, long total) {
        this.eventType = eventType;
        this.progress = progress;
        this.total = total;
    }

    public enum ApkUpdateEventType {
        DOWNLOADING, DOWNLOAD_SUCCESS, DOWNLOAD_FAIL
    }
}
