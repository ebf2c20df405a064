/*
 * Mutable holder for a prompt dialog's title, message, positive-button label, two click listeners
 * and whether it may be dismissed. A sender fills it through the setters and the dialog reads it
 * back through the getters. It does no work of its own and checks nothing, so any text or listener
 * may be null.
 */
package com.calsalio.basic.model;

import android.content.DialogInterface;

/**
 * Payload of the "version_dialog" event: what HetBaseActivity's prompt dialog shows.
 */
public class HetPromptDialogEvent {
    private String title;
    private String msg;
    private String positiveInfo;
    private DialogInterface.OnClickListener onPositiveListener;
    private DialogInterface.OnClickListener onCancelListener;
    /**
     * Defaults to true, so isCancelable reports true unless setCancelable(false) is called.
     */
    private boolean cancelable = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPositiveInfo() {
        return positiveInfo;
    }

    public void setPositiveInfo(String positiveInfo) {
        this.positiveInfo = positiveInfo;
    }

    public DialogInterface.OnClickListener getOnPositiveListener() {
        return onPositiveListener;
    }

    public void setOnPositiveListener(DialogInterface.OnClickListener onPositiveListener) {
        this.onPositiveListener = onPositiveListener;
    }

    public DialogInterface.OnClickListener getOnCancelListener() {
        return onCancelListener;
    }

    public void setOnCancelListener(DialogInterface.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
