/*
 * Carries one third-party profile between the login flows and their listeners. It is Serializable,
 * so it can go into an Intent extra or a Bundle. Gson fills it directly from a WeChat userinfo
 * answer through HetThirdLoginApi.userInfo, matching the JSON keys to these field names.
 */
package com.calsalio.thirdlogin.model;

import java.io.Serializable;

/**
 * A third-party profile (named as WeChat's userinfo answer); type 1 WeChat, 2 Weibo, 3 QQ.
 */
public class HetThirdLoginInfo implements Serializable {

    private String openid;
    /**
     * QQLogin stores the openid here as well.
     */
    private String unionid;
    private String nickname;
    private String headimgurl;
    /**
     * QQLogin writes "1" for the gender "男" and "2" for anything else.
     */
    private String sex;
    private String city;
    private String province;
    /**
     * QQLogin sets this to "3" both when building the profile and again after a successful query.
     */
    private String type;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out headimgurl, city and province.
        return "HetThirdLoginInfo{openid='" + openid + "', unionid='" + unionid + "', nickname='" + nickname
                + "', sex='" + sex + "', type='" + type + "'}";
    }
}
