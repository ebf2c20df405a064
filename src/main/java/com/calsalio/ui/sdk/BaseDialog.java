package com.calsalio.ui.sdk;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's dialogs and of the custom loading dialogs that apps register.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
