/*
 * Checks a device's H5 plug through H5BasePlugManager and loads the resulting local page into the
 * given H5BridgeManager. The callback shows a loading dialog when the check starts, offers an
 * update prompt when a newer plug exists, turns the plug directory into a file URI ending in
 * index.html, and shows a toast on failure. The loading and update dialogs live in instance
 * fields, so hideLoadingDialog closes whatever the latest onStart opened.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.callback.IH5PlugCallBack;
import com.calsalio.h5.sdk.manager.H5BridgeManager;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

import java.io.File;

public class H5UrlPathManager {

    public final static String TAG = HetH5SdkBaseManager.COMMON_TAG + H5UrlPathManager.class.getSimpleName();
    private static H5UrlPathManager instance = null;
    /**
     * Dialog handle from the registered custom loader, handed back to it on hide.
     */
    private BaseDialog mCustomDialog;
    /**
     * Fallback progress dialog; hideLoadingDialog clears it whether or not it was still showing,
     * so the next onStart builds a new one.
     */
    private CommonProgressDialog commonLoadingDialog;
    private CommonDialog commonDialog;


    /**
     * Creates the instance when the field is null; later calls return the stored one.
     */
    public static H5UrlPathManager getInstance() {
        if (instance == null) {
            synchronized (H5UrlPathManager.class) {
                instance = new H5UrlPathManager();
            }
        }
        return instance;
    }


    /**
     * 检查h5插件并加载本地页面
     *
     * @param mContext          上下文
     * @param deviceBean        设备详情
     * @param h5BridgeManager   html5界面管理类--界面与原生交互
     */
    public void checkH5plug(final Context mContext,
                            final DeviceBean deviceBean,
                            final H5BridgeManager h5BridgeManager) {
        H5BasePlugManager.getInstance().checkH5plug(mContext, deviceBean, new IH5PlugCallBack() {
            @Override
            public void hasNewH5Plug(H5DevicePlugBean h5DevicePlugBean) {
                Logc.d(TAG + " hasNewH5Plug", "hasNewH5Plug");
                // Only asks the user; the download starts from the prompt's confirm button.
                showUpdateDialog(mContext, h5DevicePlugBean);
            }

            @Override
            public void onH5PlugPath(String path) {
                Logc.d(TAG + " onH5PlugPath", path);
                // Hiding comes first so the loader closes even when the path is empty and nothing
                // loads.
                hideLoadingDialog();
                if (!TextUtils.isEmpty(path)) {
                    String uriStr = Uri.fromFile(new File(path)).toString();
                    if (TextUtils.isEmpty(uriStr)) {
                        return;
                    }
                    if (!uriStr.contains("/index.html")) {
                        uriStr += "/index.html";
                    }
                    // h5BridgeManager is dereferenced here, so it must be non-null whenever a
                    // non-empty path arrives.
                    h5BridgeManager.loadUrl(uriStr);

                }

            }

            @Override
            public void onH5PlugGetFailed(int code, String msg) {
                Logc.d(TAG + " onH5PlugGetFailed", code + msg);
                hideLoadingDialog();
                // Code and message go only to the log; the user sees a generic page-load-failed
                // toast.
                CommonToast.showToast(mContext,mContext.getString(R.string.common_h5_get_page_failed));
            }

            @Override
            public void onStart() {
                Logc.d(TAG + "  onStart");
                String strMessage = mContext.getString(R.string.common_h5_loading_device_page);
                if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
                    // A registered custom loader wins over the fallback; its showLoading takes an
                    // Activity, so mContext must be one.
                    mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading((Activity) mContext, strMessage);
                } else if (commonLoadingDialog == null) {
                    // Built only when the field is null; because hideLoadingDialog always clears
                    // it, a finished check lets the next start show a fresh dialog.
                    commonLoadingDialog = new CommonProgressDialog(mContext);
                    commonLoadingDialog.setCancelable(true);
                    commonLoadingDialog.show(strMessage);
                }
            }

            // Progress is ignored; the loading dialog shows no percentage.
            @Override
            public void onProgess(int progress) {

            }

            @Override
            public void onFinish() {
                Logc.d(TAG + "  omFinish");
                hideLoadingDialog();
            }
        });
    }


    /**
     * 显示更新对话框
     *
     * @param h5DevicePlugBean 插件信息
     */
    private void showUpdateDialog(final Context mContext, final H5DevicePlugBean h5DevicePlugBean) {
        // Each call builds a new prompt, overwriting commonDialog; release notes, when present, go
        // on a line under the standard text.
        commonDialog = new CommonDialog(mContext);
        commonDialog.setTitle(mContext.getString(R.string.common_h5_has_new_version_title));
        String strMessage = mContext.getString(R.string.common_h5_has_new_version_message);
        if (!TextUtils.isEmpty(h5DevicePlugBean.getReleaseNote())) {
            strMessage += "\n" + h5DevicePlugBean.getReleaseNote();
        }
        commonDialog.setMessage(strMessage);
        commonDialog.setConfirmText(mContext.getString(R.string.common_h5_has_new_version_update));
        // An outside touch does not close the prompt, so the user must pick update or cancel.
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }

            @Override
            public void onConfirmClick(String... params) {
                // Confirm hands the plug bean to H5BasePlugManager for download before closing;
                // cancel only closes.
                H5BasePlugManager.getInstance().downLoadNewH5plug(mContext, h5DevicePlugBean);
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }
        });
        commonDialog.show();
    }

    /**
     * 显示获取页面失败时的更新对话框
     *
     * @param h5DevicePlugBean 插件信息
     */
    private void showGetUrlFailedDialog(final Context mContext, final H5DevicePlugBean h5DevicePlugBean) {
        // Builds the same prompt as showUpdateDialog: title, message with optional release notes,
        // update button, no outside-touch close, and confirm starting the download through
        // H5BasePlugManager.
        commonDialog = new CommonDialog(mContext);
        commonDialog.setTitle(mContext.getString(R.string.common_h5_has_new_version_title));
        String strMessage = mContext.getString(R.string.common_h5_has_new_version_message);
        if (!TextUtils.isEmpty(h5DevicePlugBean.getReleaseNote())) {
            strMessage += "\n" + h5DevicePlugBean.getReleaseNote();
        }
        commonDialog.setMessage(strMessage);
        commonDialog.setConfirmText(mContext.getString(R.string.common_h5_has_new_version_update));
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }

            @Override
            public void onConfirmClick(String... params) {
                H5BasePlugManager.getInstance().downLoadNewH5plug(mContext, h5DevicePlugBean);
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }
        });
        commonDialog.show();
    }


    /**
     * 隐藏加载中对话框
     */
    public void hideLoadingDialog() {
        // Mirrors the choice in onStart: a registered custom loader is asked to hide
        // mCustomDialog; otherwise the fallback is dismissed if still showing and the field is
        // cleared either way.
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else if (commonLoadingDialog != null) {
            if (commonLoadingDialog.isShowing()) {
                commonLoadingDialog.dismiss();
            }
            commonLoadingDialog = null;
        }
    }

}
