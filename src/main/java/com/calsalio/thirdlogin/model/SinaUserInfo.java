/*
 * Gson fills these fields by matching the snake_case names to the JSON keys. There are no setters,
 * so the values come only from parsing.
 */
package com.calsalio.thirdlogin.model;

/**
 * Weibo's users/show answer.
 */
public class SinaUserInfo {

    /**
     * idstr holds the user id as text.
     */
    private String idstr;
    private String screen_name;
    private String profile_image_url;
    /**
     * Kept as the raw string from the answer, without mapping.
     */
    private String gender;
    private String province;
    private String city;

    public String getIdstr() {
        return idstr;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public String getGender() {
        return gender;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
