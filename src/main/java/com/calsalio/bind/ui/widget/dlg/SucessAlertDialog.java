/*
 * Shows a title-less dialog with a transparent background and the binding success layout, which
 * cannot be closed by touching outside it. Back presses are intercepted and counted. Only the
 * first press since the last reset reaches the OnKeyBack callback. The count resets on dismiss, in
 * hideProgressDialog, or through setBackCount.
 */
package com.calsalio.bind.ui.widget.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.calsalio.bind.ui.R;

public class SucessAlertDialog extends Dialog {
    /**加载数据的提示**/
    private String mLoadingTip = "正在加载中";
    private int backCount;

    public SucessAlertDialog(Context context) {

        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 禁用返回键
        this.setCanceledOnTouchOutside(false);
        this.setOnKeyListener(keylistener);
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                backCount = 0;
            }
        });
    }

    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Repeat events from a held key are ignored, so one press counts once. Returning true
            // consumes Back, so the dialog does not close by itself.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                backCount++;
                // Example: the first press makes backCount 1 and calls onClose; a second press
                // makes it 2 and is swallowed.
                if (onKeyBack != null && backCount < 2) {
                    onKeyBack.onClose();
                }
                return true;
            } else {
                return false; // 默认返回 false
            }
        }

    };

    // 回调
    private OnKeyBack onKeyBack;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {

        setContentView(R.layout.bind_binding_sucess);
    }

    private void initData() {

    }

    public void showProgressDialog() {
        show();
    }

    /**
     * hide() does not dismiss the dialog, so onDismiss does not run and the counter is reset here
     * by hand.
     */
    public void hideProgressDialog() {
        backCount = 0;
        hide();
    }

    public void setBackCount(int backCount) {
        this.backCount = backCount;
    }

    public void setOnKeyBack(OnKeyBack onKeyBack) {
        this.onKeyBack = onKeyBack;
    }

    /** 按键的监听 **/
    public interface OnKeyBack {
        public void onClose();
    }
}
