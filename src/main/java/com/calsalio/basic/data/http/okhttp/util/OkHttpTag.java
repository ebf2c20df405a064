/*
 * Per-path settings that OkHttpManager.headInterceptor reads to decide on a loading dialog; path
 * is the lookup key and must match the form OkHttpManager.path produces.
 */
package com.calsalio.basic.data.http.okhttp.util;

import android.app.Activity;

/**
 * What a request path asks of OkHttpManager: a loading dialog on an activity, with a message.
 */
public class OkHttpTag implements Cloneable {
    private String name;
    private String path;
    private String showMsg;
    private Activity activity;
    private Object tag;
    /**
     * True by default, so a tag with a path and an activity shows a dialog unless this is turned
     * off.
     */
    private boolean needProgressBar = true;

    public OkHttpTag(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    public void setNeedProgressBar(boolean needProgressBar) {
        this.needProgressBar = needProgressBar;
    }

    @Override
    public OkHttpTag clone() {
        try {
            // Shallow copy: the clone shares the activity and tag objects; since the class is
            // Cloneable, the catch cannot run.
            return (OkHttpTag) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
