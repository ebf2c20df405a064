/*
 * Collects app credentials for three share platforms in a serializable holder filled by chained
 * setters. Each setter stores one platform's values and returns this, e.g. new
 * ShareArgsBean().weixin(id, secret).QQ(id, secret). Fields of a platform whose setter is never
 * called stay null.
 */
package com.calsalio.library.share;

import java.io.Serializable;

public class ShareArgsBean implements Serializable {

    private String wXAppId;
    private String wXAppSecret;
    private String sinaAppKey;
    private String sinaAppSecret;
    private String sinaRedirectUrl;
    private String qqAppId;
    private String qqAppSecret;

    public String getwXAppId() {
        return wXAppId;
    }

    /**
     * Sets both WeChat values in one call; a later call overwrites both.
     */
    public ShareArgsBean weixin(String wXAppId, String wXAppSecret) {
        this.wXAppId = wXAppId;
        this.wXAppSecret = wXAppSecret;
        return this;
    }

    public String getwXAppSecret() {
        return wXAppSecret;
    }


    public String getSinaAppKey() {
        return sinaAppKey;
    }

    /**
     * The redirect URL is stored together with the key and secret, so all three come from the same
     * call.
     */
    public ShareArgsBean sinaWeibo(String sinaAppKey, String sinaAppSecret, String sinaRedirectUrl) {
        this.sinaAppKey = sinaAppKey;
        this.sinaAppSecret = sinaAppSecret;
        this.sinaRedirectUrl = sinaRedirectUrl;
        return this;
    }

    public String getSinaAppSecret() {
        return sinaAppSecret;
    }

    public String getSinaRedirectUrl() {
        return sinaRedirectUrl;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    /**
     * Fills the qq fields that getQqAppId and getQqAppSecret read back.
     */
    public ShareArgsBean QQ(String QQAppId, String QQAppSecret) {
        this.qqAppId = QQAppId;
        this.qqAppSecret = QQAppSecret;
        return this;
    }

    public String getQqAppSecret() {
        return qqAppSecret;
    }

    /**
     * Prints every field, and unset ones show as null.
     */
    @Override
    public String toString() {
        return "ShareArgsBean{" +
                "wXAppId='" + wXAppId + '\'' +
                ", wXAppSecret='" + wXAppSecret + '\'' +
                ", sinaAppKey='" + sinaAppKey + '\'' +
                ", sinaAppSecret='" + sinaAppSecret + '\'' +
                ", sinaRedirectUrl='" + sinaRedirectUrl + '\'' +
                ", qqAppId='" + qqAppId + '\'' +
                ", qqAppSecret='" + qqAppSecret + '\'' +
                '}';
    }
}
