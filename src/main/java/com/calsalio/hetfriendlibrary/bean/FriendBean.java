package com.calsalio.hetfriendlibrary.bean;

/**
 * A friend of the list, with how many of the user's devices the friend may use.
 */
public class FriendBean {

    private String friendId;
    private String friendName;
    private String avatar;
    private String authDeviceCount;

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAuthDeviceCount() {
        return authDeviceCount;
    }
}
