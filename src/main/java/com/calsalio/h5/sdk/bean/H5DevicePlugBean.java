/*
 * Serializable holder for a device's H5 plug package info, with plain getters and setters. Every
 * field is a String, so callers must parse or compare the integer main version and the status as
 * text.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * A device's H5 plug package (getLatestVersion data): mainVersion is an integer text, status "2" means a forced update.
 */
public class H5DevicePlugBean implements Serializable {
    private String mainVersion;
    private String status;
    private String url;
    /**
     * The checksum text for the file at url; this class never checks it.
     */
    private String fileMd5;
    private String productId;
    private String releaseNote;

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }
}
