/*
 * Serializable set of five on or off switches that choose which share targets to show, all true
 * until changed. Callers turn targets off with chained show calls that each return this, e.g. new
 * ShareConfigBean().showQQZone(false).showWeibo(false) leaves WeChat, Moments and QQ shown.
 * Readers check each switch through its is getter.
 */
package com.calsalio.library.share.bean;

import java.io.Serializable;

public class ShareConfigBean implements Serializable{

    private boolean isShowWeChat = true;
    private boolean isShowWeibo = true;
    private boolean isShowWechatMoments = true;
    private boolean isShowQQ = true;
    private boolean isShowQQZone = true;

    public ShareConfigBean() {
    }

    /**
     * Each setter changes only its own switch, so call order does not matter and the last call for
     * a switch wins.
     */
    public ShareConfigBean showQQ(boolean isShowQQ) {
        this.isShowQQ = isShowQQ;
        return this;
    }

    public ShareConfigBean showQQZone(boolean isShowQQZone) {
        this.isShowQQZone = isShowQQZone;
        return this;
    }

    public ShareConfigBean showWechatMoments(boolean isShowWechatMoments) {
        this.isShowWechatMoments = isShowWechatMoments;
        return this;
    }

    public ShareConfigBean showWeChat(boolean isShowWeChat) {
        this.isShowWeChat = isShowWeChat;
        return this;
    }

    public ShareConfigBean showWeibo(boolean isShowWeibo) {
        this.isShowWeibo = isShowWeibo;
        return this;
    }

    public boolean isShowWeChat() {
        return isShowWeChat;
    }

    public boolean isShowWeibo() {
        return isShowWeibo;
    }

    public boolean isShowWechatMoments() {
        return isShowWechatMoments;
    }

    public boolean isShowQQ() {
        return isShowQQ;
    }

    public boolean isShowQQZone() {
        return isShowQQZone;
    }

    @Override
    public String toString() {
        return "ShareConfigBean{" +
                "isShowWeChat=" + isShowWeChat +
                ", isShowWeibo=" + isShowWeibo +
                ", isShowWechatMoments=" + isShowWechatMoments +
                ", isShowQQ=" + isShowQQ +
                ", isShowQQZone=" + isShowQQZone +
                '}';
    }
}
