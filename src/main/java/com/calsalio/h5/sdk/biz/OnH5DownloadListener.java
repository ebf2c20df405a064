/*
 * Base listener for downloading a device H5 plugin, turning download events into dialogs.
 * onNewVersion offers an update whose confirm starts the download through H5BasePlugManager,
 * onStart shows a loading indicator, and onComplete hides it. The indicator is the custom one from
 * CommonCusLoadingManager when one is registered, otherwise a built-in CommonProgressDialog, and
 * showing and hiding choose between them the same way. setContext must be called first, because
 * without a context onNewVersion and onStart return at once. Subclasses supply onSucess and
 * onFailed.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.callback.OnH5UpdateHandle;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

/**
 * device h5plug   download listener
 */

public abstract class OnH5DownloadListener {

    private Context context;
    private CommonDialog commonDialog;
    private CommonProgressDialog commonLoadingDialog;
    private BaseDialog mCustomDialog;


    public OnH5DownloadListener() {

    }


    /**
     * setContext
     *
     * @param context
     */
    public void setContext(Context context) {
        // A null argument is ignored, so a context set earlier stays in use.
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * 发现新版本，弹出升级对话框
     */
    protected void onNewVersion(H5DevicePlugBean h5DevicePlugBean, OnH5UpdateHandle onH5UpdateHandle) {
        if (context == null) {
            return;
        }
        showUpdateDialog(context,h5DevicePlugBean);
    }

    /**
     * 下载开始
     */
    protected void onStart() {
        if (context == null) {
            return;
        }
        String loadingText = context.getString(R.string.common_h5_loading_device_page);
        // The custom path casts context to Activity, so the context must be an Activity here; the
        // returned dialog is kept for hideLoading.
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog()
                    .showLoading((Activity) context, loadingText);
        } else {
            // Only one progress dialog is kept. Calling onStart again while one is showing shows
            // nothing new.
            if (commonLoadingDialog == null || !commonLoadingDialog.isShowing()) {
                commonLoadingDialog = new CommonProgressDialog(context);
                // Cancelable, so the user can close it with back before onComplete.
                commonLoadingDialog.setCancelable(true);
                commonLoadingDialog.show(loadingText);
            }
        }
    }

    /**
     * 更新下载进度
     *
     * @param progress :进度
     */
    protected void onProgress(int progress) {

    }

    /**
     * 下载完成
     */
    protected void onComplete() {
        // Only hides the indicator; success or failure is reported through the abstract methods.
        hideLoadingDialog();
    }

    /**
     * 下载成功
     */
    protected abstract void onSucess(H5DevicePageMessBean pageMessbean);

    /**
     * 下载失败
     */
    protected abstract void onFailed(int errorCode, String erroMsg);

    /*========================private method==============================*/
    private void hideLoadingDialog() {
        // Decides between custom and built-in again at hide time, so a custom dialog registered or
        // removed between onStart and here changes which path runs.
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            if (commonLoadingDialog != null && commonLoadingDialog.isShowing()) {
                commonLoadingDialog.dismiss();
                // Clearing the field lets the next onStart build a new dialog.
                commonLoadingDialog = null;
            }
        }
    }


    /**
     * 是否升级
     */
    private void showUpdateDialog(final Context mContext, final H5DevicePlugBean h5DevicePlugBean) {
        commonDialog = new CommonDialog(mContext);
        commonDialog.setTitle(mContext.getString(R.string.common_h5_has_new_version_title));
        String msg;
        // A release note, if present, is appended on a new line after the standard message.
        if (TextUtils.isEmpty(h5DevicePlugBean.getReleaseNote())) {
            msg = mContext.getString(R.string.common_h5_has_new_version_message);
        } else {
            msg = mContext.getString(R.string.common_h5_has_new_version_message) + "\n" + h5DevicePlugBean.getReleaseNote();
        }


        commonDialog.setMessage(msg);
        commonDialog.setConfirmText(mContext.getString(R.string.common_h5_has_new_version_update));
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {

            @Override
            public void onCancelClick() {
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }

            @Override
            public void onConfirmClick(String... msg) {
                // The download starts before the dialog is dismissed, using the context and bean
                // captured when the dialog was built.
                H5BasePlugManager.getInstance().downLoadNewH5plug(mContext, h5DevicePlugBean);
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }

            }
        });
        commonDialog.show();
    }

}
