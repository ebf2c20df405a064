/*
 * Gson fills these fields from the token answer by their JSON key names. Only the token, openid
 * and unionid have getters.
 */
package com.calsalio.thirdlogin.model;

/**
 * WeChat's oauth2/access_token answer.
 */
public class WXAuthModel {

    private String access_token;
    /**
     * Read as a number from the answer into a long.
     */
    private long expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    @Override
    public String toString() {
        // Leaves out access_token and refresh_token.
        return "WXAuthModel{openid='" + openid + "', unionid='" + unionid + "', expires_in=" + expires_in
                + ", scope='" + scope + "'}";
    }
}
