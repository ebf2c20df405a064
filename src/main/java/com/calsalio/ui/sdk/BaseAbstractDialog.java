package com.calsalio.ui.sdk;

import android.app.Dialog;
import android.content.Context;

/**
 * Two-button message dialog: the setters each concrete dialog implements, and the callback its
 * buttons report to.
 */
public abstract class BaseAbstractDialog extends Dialog {

    protected CommonDialogCallBack mCommonDialogCallBack;

    public BaseAbstractDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setCommonDialogCallBack(CommonDialogCallBack commonDialogCallBack) {
        this.mCommonDialogCallBack = commonDialogCallBack;
    }

    public abstract void setTitle(String title);

    public abstract void setTitleGravity(int gravity);

    public abstract void setMessage(String message);

    public abstract void setSecondMessage(String message);

    public abstract void setCancleText(String text);

    public abstract void setConfirmText(String text);

    public abstract void setCancleVisiable(int visiable);

    public abstract void setConfirmVisiable(int visiable);

    /**
     * Button callback. onConfirmClick gets the entered text when the dialog has an input field,
     * else no argument.
     */
    public interface CommonDialogCallBack {
        void onCancelClick();

        void onConfirmClick(String... content);
    }
}
