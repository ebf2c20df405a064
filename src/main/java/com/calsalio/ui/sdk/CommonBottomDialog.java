package com.calsalio.ui.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog docked to the bottom of the screen at full width.
 */
public class CommonBottomDialog extends BaseDialog {

    public CommonBottomDialog(Context context) {
        super(context, R.style.HetUi_Style_Dialog);
    }

    public void setViewContent(View view) {
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
