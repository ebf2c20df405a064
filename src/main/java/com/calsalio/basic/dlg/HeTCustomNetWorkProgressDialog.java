/*
 * Shows a non-cancelable loading dialog with a text label and a frame animation, both taken from
 * the hetbasic_app_progress_dialog layout. showProgressDialog starts the animation, sets the label
 * and shows the dialog. hideProgressDialog only stops the animation, so dismissing the dialog is
 * left to the caller.
 */
package com.calsalio.basic.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.basic.net.R;

/**
 * http请求过程中对话框控制
 */
public class HeTCustomNetWorkProgressDialog extends Dialog {
    private TextView mLoadingTv;
    private ImageView mImageView;
    private AnimationDrawable mAnimation;
    private Context context;
    public HeTCustomNetWorkProgressDialog(Context context) {
        this(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
    }
    public HeTCustomNetWorkProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * The context must be an Activity, because getActivity casts it in order to size the window.
     * The layout's loading_animation image must hold an AnimationDrawable for the cast below to
     * succeed.
     */
    private void init(Context mContext) {
        this.context = mContext;
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setContentView(R.layout.hetbasic_app_progress_dialog);
        mLoadingTv = (TextView) findViewById(R.id.process_loading_view_text);
        mImageView = (ImageView) findViewById(R.id.loading_animation);
        mAnimation = (AnimationDrawable) mImageView.getDrawable();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Dialog width is the display width in pixels minus 44; for example, a 1080-pixel display
        // gives 1036.
        lp.width = d.getWidth() - 44;
        dialogWindow.setAttributes(lp);
        this.setCancelable(false);  //设置为不可取消
    }

    public Activity getActivity() {
        return (Activity) context;
    }
    public void showProgressDialog(String content){
        startAnimation();
        setContent(content);
        show();
    }

    public void hideProgressDialog(){
        stopAnimation();
    }

    private void setContent(String message){
        // A null or empty message falls back to the common_basic_is_loading string.
        mLoadingTv.setText(TextUtils.isEmpty(message)?context.getResources().getString(R.string.common_basic_is_loading):message);
    }
    private void startAnimation(){
        // The isRunning checks here and in stopAnimation make repeated start or stop calls do
        // nothing.
        if (mAnimation != null && !mAnimation.isRunning()){
            mAnimation.start();
        }
    }

    private void stopAnimation(){
        if (mAnimation != null && mAnimation.isRunning()){
            mAnimation.stop();
        }
    }
}
