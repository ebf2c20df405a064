package com.calsalio.share.manager;

/**
 * The platforms a share can go to.
 */
public enum CommonSharePlatform {
    WeixinFriend, WeixinFriendCircle, SinaWeibo, QQ_Friend, QQ_Zone
}
