/*
 * Mutable description of one share: the target platform, the text and links, and the listener that
 * CommonShareOperate reports the outcome to. Fields are set through plain setters, and only the
 * platform is given at construction; CommonShareOperate reads only the fields its chosen platform
 * needs.
 */
package com.calsalio.share.model;

import android.graphics.Bitmap;

import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonSharePlatform;

/**
 * A web page to share to one platform; the outcome goes to the ui listener.
 */
public class CommonShareWebpage {

    /**
     * CommonShareOperate switches on this, so it must not be null when the page is shared.
     */
    private CommonSharePlatform sharePlatform;
    /**
     * Optional: when null, the share's outcome goes unreported.
     */
    private ICommonShareListener uiListener;
    private String title;
    private String description;
    /**
     * Read only for QQ chat shares.
     */
    private String appName;
    /**
     * The link used by QQ and Qzone shares.
     */
    private String targetUrl;
    /**
     * The link used by WeChat and Weibo shares.
     */
    private String webpageUrl;
    /**
     * Image link for QQ and Qzone; Qzone leaves its image list empty when this is empty.
     */
    private String imgUrl;
    /**
     * Thumbnail for WeChat and Weibo, set on the message only when it is not null.
     */
    private Bitmap bm;

    public CommonShareWebpage(CommonSharePlatform sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public CommonSharePlatform getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(CommonSharePlatform sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public ICommonShareListener getUiListener() {
        return uiListener;
    }

    public void setUiListener(ICommonShareListener uiListener) {
        this.uiListener = uiListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Bitmap getBm() {
        return bm;
    }

    public void setBm(Bitmap bm) {
        this.bm = bm;
    }
}
