/*
 * Serializable holder for the shared H5 SDK package of one app sign: version text, download url,
 * file checksum and the sign itself, with plain accessors and no logic.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * The common H5 SDK package of an app sign (upgrade/get data, appType 6).
 */
public class H5DeviceSdkBean implements Serializable {
    /**
     * Kept as text, so any version comparison is left to the caller.
     */
    private String mainVersion;
    private String url;
    private String fileMd5;
    private String appSign;

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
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

    public String getAppSign() {
        return appSign;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }
}
