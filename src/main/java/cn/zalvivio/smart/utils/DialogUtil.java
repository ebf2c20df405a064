package cn.zalvivio.smart.utils;

import android.app.Dialog;
import android.content.Context;

import cn.zalvivio.smart.ui.widget.refreshview.CHomeLoading;

/**
 * The wait dialog of screens that are not a BaseActivity's own.
 */
public class DialogUtil {

    /** Shows the app's loading dialog and returns it for closeDialog. */
    public static Dialog showWaitDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        CHomeLoading dialog = new CHomeLoading(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
