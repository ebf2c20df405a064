/*
 * Logged-in user profile, mapped by ActiveAndroid to the hetuserinfobean table. Each field marked
 * @Column is stored, while firstLogin lives only in memory. Measures and flags are held as
 * Strings, so any arithmetic needs parsing first, and empty or null values must be handled. The
 * bean is Serializable, so it can also be written through Java serialization.
 */
package com.calsalio.hetloginbizsdk.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * The logged-in user, as the cloud's user/get returns it; kept in the database across restarts.
 */
@Table(name = "hetuserinfobean")
public class HetUserInfoBean extends Model implements Serializable {

    /**
     * userId is a plain column; ActiveAndroid's Model keeps its own row id apart from it.
     */
    @Column
    private String userId;
    @Column
    private String userName;
    /** 1 WeChat, 2 Weibo, 3 phone, 4 email, 5 SMS code. */
    @Column
    private String type;
    @Column
    private String thirdId;
    @Column
    private String avatar;
    /** "1" male, "2" female, empty or "0" unset. */
    @Column
    private String sex;
    @Column
    private String birthday;
    /** Grams. */
    @Column
    private String weight;
    /** Centimetres. */
    @Column
    private String height;
    @Column
    private String city;
    @Column
    private String phone;
    @Column
    private String email;
    /** "0" when the account has no password yet. */
    @Column
    private String isSetPwd;
    @Column
    private String loginTime;
    private boolean firstLogin;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the raw code; a sex that was never set reads as null, not "0".
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Raw grams string, e.g. "65000" for 65 kg; divide by 1000 to get kilograms.
     */
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Raw centimetres string, e.g. "172".
     */
    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIsSetPwd() {
        return isSetPwd;
    }

    public void setIsSetPwd(String isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    /**
     * Leaves out avatar, sex, body data, city, thirdId, isSetPwd, loginTime and firstLogin. Phone
     * and email appear in full wherever the bean is printed.
     */
    @Override
    public String toString() {
        return "HetUserInfoBean{userId='" + userId + "', userName='" + userName + "', type='" + type
                + "', phone='" + phone + "', email='" + email + "'}";
    }
}
