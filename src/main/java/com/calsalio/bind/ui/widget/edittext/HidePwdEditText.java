package com.calsalio.bind.ui.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The bind screens' password field: the new-bind HidePwdEditText under this package's name.
 */
public class HidePwdEditText extends com.calsalio.newbind.ui.view.widget.HidePwdEditText {

    public HidePwdEditText(Context context) {
        super(context);
    }

    public HidePwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
