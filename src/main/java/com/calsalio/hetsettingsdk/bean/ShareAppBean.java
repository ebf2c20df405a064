/*
 * Read-only holder of the share content with getters only; being Serializable, it can be put into
 * an Intent extra or a Bundle.
 */
package com.calsalio.hetsettingsdk.bean;

import java.io.Serializable;

/**
 * What "recommend to friends" shares: the app's title, description, image and links.
 */
public class ShareAppBean implements Serializable {

    private String shareAppTitle;
    private String shareAppDescription;
    private String shareImgUrl;
    private String shareTargetUrl;
    private String shareWebpageUrl;

    public String getShareAppTitle() {
        return shareAppTitle;
    }

    public String getShareAppDescription() {
        return shareAppDescription;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public String getShareTargetUrl() {
        return shareTargetUrl;
    }

    public String getShareWebpageUrl() {
        return shareWebpageUrl;
    }
}
