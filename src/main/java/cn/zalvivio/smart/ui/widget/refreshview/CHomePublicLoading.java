package cn.zalvivio.smart.ui.widget.refreshview;

import android.app.Activity;

import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;

/**
 * Process-wide singleton that holds at most one loading dialog at a time.
 */
public class CHomePublicLoading implements NetworkLoadingListener<CHomeLoading> {
    private CHomeLoading dialog;
    private static volatile CHomePublicLoading progressDlg = null;

    /**
     * 单例  DCL
     *
     * @return
     */
    public static CHomePublicLoading getProgressDlg() {

        if (progressDlg == null) {
            synchronized (CHomePublicLoading.class) {
                if (progressDlg == null) {
                    progressDlg = new CHomePublicLoading();
                }
            }
        }
        return progressDlg;
    }

    @Override
    public CHomeLoading showLoading(Activity activity, String msg) {
        if (dialog == null) {
            dialog = new CHomeLoading(activity);
        }
        // For a finishing activity the dialog is still created and returned, but not shown.
        if (!activity.isFinishing())
            dialog.show();
        return dialog;
    }

    @Override
    public void hideLoading(CHomeLoading loading) {

        // Dismisses the dialog held here, whatever is passed in. Clearing it, shown or not, lets
        // the next call build a dialog for a new activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

}
