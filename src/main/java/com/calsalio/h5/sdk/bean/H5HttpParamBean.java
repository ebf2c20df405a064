/*
 * Mirrors the request object the page sends, with one int switch for each optional part of the
 * request. The data field is untyped, so it can hold a JSON object or JSON text.
 */
package com.calsalio.h5.sdk.bean;

/**
 * How the page wants a proxied request built: flags 0/1, the method and the data (JSON text or object).
 */
public class H5HttpParamBean {
    private int isHttps;
    private int needTimeStamp;
    private int needAccessToken;
    private int needAppId;
    private int needSign;
    /**
     * Kept as the page sent it; nothing here checks or normalises the method name.
     */
    private String method;
    /**
     * Typed Object so that it can hold whatever the JSON parser gives for the page's data, a
     * string or a parsed object; a reader has to test its type before using it.
     */
    private Object data;

    public int getIsHttps() {
        return isHttps;
    }

    public void setIsHttps(int isHttps) {
        this.isHttps = isHttps;
    }

    public int getNeedTimeStamp() {
        return needTimeStamp;
    }

    public void setNeedTimeStamp(int needTimeStamp) {
        this.needTimeStamp = needTimeStamp;
    }

    public int getNeedAccessToken() {
        return needAccessToken;
    }

    public void setNeedAccessToken(int needAccessToken) {
        this.needAccessToken = needAccessToken;
    }

    public int getNeedAppId() {
        return needAppId;
    }

    public void setNeedAppId(int needAppId) {
        this.needAppId = needAppId;
    }

    public int getNeedSign() {
        return needSign;
    }

    public void setNeedSign(int needSign) {
        this.needSign = needSign;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
