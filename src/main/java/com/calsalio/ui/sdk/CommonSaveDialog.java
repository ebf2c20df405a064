/*
 * Shows a short-lived save-result dialog with an icon and a status text, and closes itself after a
 * delay. The constructor inflates the layout, loads both icons and starts in the success state.
 * setDialogStatus picks the icon, the text and the text colour. show() schedules a timed dismiss
 * on a Handler, and dismiss() cancels that pending task.
 */
package com.calsalio.ui.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonSaveDialog extends BaseDialog {

    private View mRootView;
    private Context mContext;
    private ImageView mStatusImg;
    private TextView mStatusText;
    private String message;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Default auto-dismiss delay in milliseconds; 2000 means the dialog closes two seconds after
     * show().
     */
    private final int DISTIME=2000;
    /**
     * Delay actually used by show(). It starts at DISTIME and is read only when show() posts, so a
     * change affects the next show() only.
     */
    private int dismissTime;

    /**
     * Loaded once in init and reused on every status switch. The tint setters change these same
     * objects, so a tint carries over to later switches.
     */
    private Drawable mSuccessDrawable;
    private Drawable mFailureDrawable;

    public CommonSaveDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public CommonSaveDialog(Context context) {
        this(context,R.style.HetUi_Style_Dialog);
    }

    private void init(Context context){
        mContext=context;
        dismissTime=DISTIME;
        mRootView= LayoutInflater.from(context).inflate(R.layout.common_dialog_save,null);
        setContentView(mRootView);
        mStatusImg=(ImageView)mRootView.findViewById(R.id.status_img);
        mStatusText=(TextView)mRootView.findViewById(R.id.status_text);

        mSuccessDrawable=mContext.getResources().getDrawable(R.drawable.common_icon_save_success);
        mFailureDrawable=mContext.getResources().getDrawable(R.drawable.common_icon_save_failure);

        // Sets a visible default (success icon and text) so a caller that never sets a status
        // still gets a filled dialog.
        setDialogStatus(DialogStatus.Success);
    }

    /**
     * The text comes from message when it is non-null and non-empty, otherwise from the matching
     * string resource. Because message is read here, call setMessage before this method for it to
     * show.
     */
    public void setDialogStatus(CommonSaveDialog.DialogStatus status){
        if(status== CommonSaveDialog.DialogStatus.Success){
            mStatusImg.setImageDrawable(mSuccessDrawable);
            if(message!=null&&!message.equals("")){
                mStatusText.setText(message);
            }else {
                mStatusText.setText(mContext.getResources().getString(R.string.common_dialog_save_success));
            }
            mStatusText.setTextColor(mContext.getResources().getColor(R.color.color29));
        }else if(status== CommonSaveDialog.DialogStatus.Failure){
            mStatusImg.setImageDrawable(mFailureDrawable);
            if(message!=null&&!message.equals("")){
                mStatusText.setText(message);
            }else {
                mStatusText.setText(mContext.getResources().getString(R.string.common_dialog_save_failure));
            }
            mStatusText.setTextColor(mContext.getResources().getColor(R.color.color27));
        }
    }

    @Override
    public void show() {
        super.show();
        // The Handler and the Runnable are created lazily and kept, so dismiss() can cancel
        // exactly the task that was posted.
        if(mHandler==null){
            mHandler=new Handler();
        }
        if(mRunnable==null){
            mRunnable=new Runnable() {
                @Override
                public void run() {
                    // Guards against the delayed task firing after the dialog was already closed
                    // another way.
                    if(isShowing()){
                        dismiss();
                    }
                }
            };
        }
        // Each show() posts a new delayed close. With the default, a show() at time t closes the
        // dialog at t+2000 ms.
        mHandler.postDelayed(mRunnable,dismissTime);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(mHandler!=null){
            // Removes any pending auto-dismiss, so a manual close does not leave a stale task that
            // would close a later show() too early.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    public enum DialogStatus{
        Success,Failure
    }

    /**
     * Stored only; the visible text changes on the next setDialogStatus call.
     */
    public  void setMessage(String message){
        this.message=message;
    }

    public void setDismissTime(int dismissTime) {
        this.dismissTime = dismissTime;
    }

    /**
     * Drawable.setTint exists from API 21. The annotation only silences the lint check, so callers
     * must check the version themselves.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setSuccessDrawableTint(int color){
        mSuccessDrawable.setTint(color);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setFailureDrawableTint(int color){
        mFailureDrawable.setTint(color);
    }
}
