package com.calsalio.version.lib.bean;

import java.io.Serializable;

/**
 * The latest app version the server offers.
 */
public class AppVersionBean implements Serializable {

    private String appName;
    /** shown to the user, e.g. "2.2.2" */
    private String externalVersion;
    /** compared with the installed versionCode */
    private String mainVersion;
    private String releaseNote;
    /** where the APK is downloaded from */
    private String url;

    public String getAppName() {
        return appName;
    }

    public String getExternalVersion() {
        return externalVersion;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getUrl() {
        return url;
    }
}
