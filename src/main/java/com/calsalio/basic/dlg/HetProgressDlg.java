/*
 * Implements NetworkLoadingListener by creating a fresh HeTCustomNetWorkProgressDialog on each
 * showLoading call and hiding it in hideLoading. The shared instance from getProgressDlg adds show
 * and hide, which keep at most one dialog in a field: show first hides the current dialog, then
 * stores the new one.
 */
package com.calsalio.basic.dlg;

import android.app.Activity;
import android.os.Build;

import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.log.Logc;

/**
 *http 请求加载对话框
 */

public class HetProgressDlg implements NetworkLoadingListener<HeTCustomNetWorkProgressDialog> {
    private static volatile HetProgressDlg progressDlg;
    private HeTCustomNetWorkProgressDialog dialog;
    private Activity activity;

    /**
     * Double-checked locking on the volatile field creates the single instance only once, even
     * when several threads call this first.
     */
    public static HetProgressDlg getProgressDlg(){
        if (progressDlg == null){
            synchronized (HetProgressDlg.class){
                if (progressDlg == null){
                  progressDlg = new HetProgressDlg();
                }
            }
        }
        return progressDlg;
    }
    @Override
    public HeTCustomNetWorkProgressDialog showLoading(Activity activity,String message) {
        // The nested checks reduce to API 23 or higher, where every Activity method used in the
        // log call exists; on lower versions nothing is logged.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if (activity!=null){
                        Logc.d(activity.getClass().getSimpleName()+" @@@@@@@@.finish:"+activity.isFinishing()
                                +" destory:"+activity.isDestroyed()
                                +" Restricted:"+activity.isRestricted()
                                +" isTaskRoot:"+activity.isTaskRoot()
                                +" isVoiceInteraction:"+activity.isVoiceInteraction()
                                +" isVoiceInteractionRoot:"+activity.isVoiceInteractionRoot());
                    }
                }
            }
        }
        HeTCustomNetWorkProgressDialog netWorkProgressDialog=new HeTCustomNetWorkProgressDialog(activity);
        netWorkProgressDialog.showProgressDialog(message);
        return netWorkProgressDialog;
    }

    @Override
    public void hideLoading(HeTCustomNetWorkProgressDialog progressDialog) {
        // Returns without touching the dialog when either the dialog or the activity it holds is
        // null.
        if (progressDialog == null||progressDialog.getActivity() == null){
            return;
        }
        progressDialog.hideProgressDialog();
        // A finishing activity gets only the animation stop; dismiss is skipped.
        if (progressDialog.getActivity().isFinishing()){
            return;
        }
        progressDialog.dismiss();
    }

    /**
     * The field is cleared after hiding, so the dialog and its activity are no longer held.
     */
    public void hide(){
        if (dialog!=null){
            hideLoading(dialog);
            dialog = null;
        }
    }

    public void show(Activity activity,String message) {
        hide();
        dialog = showLoading(activity,message);
    }
}
