package com.calsalio.hetloginbizsdk.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A country of the location list with its states; grouped by the first letter of its pinyin.
 */
public class UserCountryBean implements Serializable {

    private String name;
    private String pinyin;
    private boolean top;
    private int resId;
    private List<String> states;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * The section letter: the upper-case first letter of the pinyin, "#" when it is not a letter.
     */
    public String getHeader() {
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    public boolean isTop() {
        return top;
    }

    public int getResId() {
        return resId;
    }

    public List<String> getStates() {
        return states;
    }

    public void setStates(List<String> states) {
        this.states = states;
    }
}
