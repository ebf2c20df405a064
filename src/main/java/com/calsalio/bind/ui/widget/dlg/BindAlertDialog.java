/*
 * A borderless progress dialog that touches outside cannot cancel and that swallows Back. The key
 * listener counts Back events, and only the first event after a reset calls OnKeyBack. The count
 * returns to zero on dismiss, on hideProgressDialog, or through setBackCount.
 */
package com.calsalio.bind.ui.widget.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.calsalio.bind.ui.R;

/**
 * Binding progress dialog: a spinner and a line of text. Back is consumed; the first press goes to
 * OnKeyBack until the count is reset.
 */
public class BindAlertDialog extends Dialog {
    private int backCount;
    private String content;
    private TextView contentView;
    private OnKeyBack onKeyBack;

    public BindAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both the down and the up event of one press have repeat count 0, so a single
                // press raises backCount by two. The down event makes it 1 and reaches OnKeyBack;
                // the up event makes it 2 and does not. Returning true keeps the dialog from being
                // cancelled.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    backCount++;
                    if (onKeyBack != null && backCount < 2) {
                        onKeyBack.onClose();
                    }
                    return true;
                }
                return false;
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                backCount = 0;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_alert_dialog);
        contentView = (TextView) findViewById(R.id.bind_alert_content);
        // setContent may run before onCreate, while contentView is still null, so the saved text
        // is applied here.
        if (content != null) {
            contentView.setText(content);
        }
    }

    /**
     * Kept until the view exists when set before the first show.
     */
    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void hideProgressDialog() {
        // hide keeps the dialog and does not fire the dismiss listener, so the count is reset here
        // as well.
        backCount = 0;
        hide();
    }

    public void setBackCount(int backCount) {
        this.backCount = backCount;
    }

    public void setOnKeyBack(OnKeyBack onKeyBack) {
        this.onKeyBack = onKeyBack;
    }

    public interface OnKeyBack {
        void onClose();
    }
}
