package com.calsalio.newbind.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.calsalio.ui.sdk.CommonEditText;

/**
 * The UI SDK's CommonEditText (text field with a clear icon) under the name the bind screens use.
 */
public class ClearEditText extends CommonEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
