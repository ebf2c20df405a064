package com.calsalio.hetloginbizsdk.bean;

/**
 * One account bound to the user: type 6 phone, 7 email, else a third-party type.
 */
public class AccountsBindedBean {

    private int type;
    private String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
