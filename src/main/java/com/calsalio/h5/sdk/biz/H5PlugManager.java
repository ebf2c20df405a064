/*
 * Wraps H5BasePlugManager's plug check for a device's H5 page in two ways, each passing it an
 * IH5PlugCallBack. The first overload drives its own UI: a loading dialog on start, an update
 * prompt when a newer plug exists, and the parsed page info or a failure text posted on RxManage
 * under event names ending in the product id. The second overload shows nothing itself and
 * forwards each stage to an OnH5DownloadListener, which decides through OnH5UpdateHandle whether
 * to download. The dialog fields are shared singleton state, so hideLoadingDialog closes whichever
 * loader the latest onStart opened.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.callback.IH5PlugCallBack;
import com.calsalio.h5.sdk.callback.OnH5UpdateHandle;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public class H5PlugManager {

    public final static String TAG = HetH5SdkBaseManager.COMMON_TAG + H5PlugManager.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile H5PlugManager instance = null;
    /**
     * Dialog returned by the registered custom loader, handed back to it by hideLoadingDialog.
     */
    private BaseDialog mCustomDialog;
    /**
     * Fallback progress dialog, used only when no custom loader is registered; set to null after
     * dismissal so the next start builds a new one.
     */
    private CommonProgressDialog commonLoadingDialog;
    /**
     * Update prompt on screen; its callbacks dismiss it and clear this field.
     */
    private CommonDialog commonDialog;
    private boolean isComVersionCheck = false;

    public boolean isComVersionCheck() {
        return isComVersionCheck;
    }

    /**
     * 设置是否开启版本校验
     *
     * @param comVersionCheck
     */
    public void setComVersionCheck(boolean comVersionCheck) {
        isComVersionCheck = comVersionCheck;
    }

    private H5PlugManager() {

    }

    /**
     * The outer null check skips the lock once the instance exists; the inner one stops two
     * threads that both saw null from each creating an instance.
     */
    public static H5PlugManager getInstance() {
        if (instance == null) {
            synchronized (H5PlugManager.class) {
                if (instance == null) {
                    instance = new H5PlugManager();
                }
            }
        }
        return instance;
    }


    /**
     * h5页面插件设置
     *
     * @param mContext
     */
    public void checkH5plug(final Context mContext, final DeviceBean deviceBean) {
        // The product id is appended to every event name posted below, so subscribers must listen
        // on the suffixed name, e.g. id 1024 gives HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS1024.
        final String productId = String.valueOf(deviceBean.getProductId());
        if (TextUtils.isEmpty(productId)) {
            // Without a product id no check starts; the localized product-missing text is the
            // failure payload.
            RxManage.getInstance().post("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + productId, mContext.getString(R.string.common_h5_product_null));
            return;
        }

        H5BasePlugManager.getInstance().checkH5plug(mContext, deviceBean, new IH5PlugCallBack() {
            @Override
            public void hasNewH5Plug(H5DevicePlugBean h5DevicePlugBean) {
                Logc.d(TAG + " hasNewH5Plug", "hasNewH5Plug");
                // Only prompts the user; the download starts from the prompt's confirm button.
                showUpdateDialog(mContext, h5DevicePlugBean);
            }

            @Override
            public void onH5PlugPath(String path) {
                // The loader is hidden before the path is checked, so it closes even when the path
                // is empty and nothing is posted.
                hideLoadingDialog();
                if (!TextUtils.isEmpty(path)) {
                    H5DevicePageMessBean h5DevicePageMessBean = H5FileUtils.dealH5DevicePageMessBean(path);
                    RxManage.getInstance().post("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + productId, h5DevicePageMessBean);
                }
            }

            @Override
            public void onH5PlugGetFailed(int code, String msg) {
                Logc.e(TAG + " onH5PlugGetFailed", code + msg);
                // Code and message are joined with no separator, so code 404 with message "x"
                // posts "404x".
                RxManage.getInstance().post("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + productId, code + msg);
                hideLoadingDialog();
            }

            @Override
            public void onStart() {
                Logc.d(TAG + "  onStart");
                String strMessage = mContext.getString(R.string.common_h5_loading_device_page);
                if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
                    // A registered custom loader takes precedence; its showLoading needs an
                    // Activity, so this cast requires mContext to be one.
                    mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading((Activity) mContext, strMessage);
                } else if (commonLoadingDialog == null || !commonLoadingDialog.isShowing()) {
                    // The fallback is only built when none is showing, so repeated onStart calls
                    // do not stack dialogs.
                    commonLoadingDialog = new CommonProgressDialog(mContext);
                    commonLoadingDialog.setCancelable(true);
                    commonLoadingDialog.show(strMessage);
                }
            }

            @Override
            public void onProgess(int progress) {
                Logc.d(TAG, "" + progress);
            }

            @Override
            public void onFinish() {
                hideLoadingDialog();
            }
        });
    }


    /**
     * Mirrors the choice in onStart: a registered custom loader is asked to hide mCustomDialog,
     * otherwise a showing fallback dialog is dismissed and cleared.
     */
    public void hideLoadingDialog() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else if (commonLoadingDialog != null && commonLoadingDialog.isShowing()) {
            commonLoadingDialog.dismiss();
            commonLoadingDialog = null;
        }
    }


    /**
     * 显示更新Dialog
     */
    private void showUpdateDialog(final Context mContext, final H5DevicePlugBean h5DevicePlugBean) {
        commonDialog = new CommonDialog(mContext);
        commonDialog.setTitle(mContext.getString(R.string.common_h5_has_new_version_title));
        String strMessage = mContext.getString(R.string.common_h5_has_new_version_message);
        // Release notes, when present, go on a new line under the standard message.
        if (!TextUtils.isEmpty(h5DevicePlugBean.getReleaseNote())) {
            strMessage += "\n" + h5DevicePlugBean.getReleaseNote();
        }
        commonDialog.setMessage(strMessage);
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
            public void onConfirmClick(String... params) {
                // Confirm hands the plug bean to H5BasePlugManager to download, then closes the
                // prompt; cancel only closes it.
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
     * h5页面插件设置
     *
     * @param mContext
     */
    public void checkH5plug(final Context mContext, final DeviceBean deviceBean, final OnH5DownloadListener listener) {
        // The listener gets the context before any other call, including the early failure below.
        if (listener != null) {
            listener.setContext(mContext);
        }
        if (TextUtils.isEmpty(String.valueOf(deviceBean.getProductId()))) {
            if (listener != null) {
                // -1 marks a missing product id; no check starts and onComplete is not called
                // here.
                listener.onFailed(-1, mContext.getString(R.string.common_h5_product_null));
            }
            return;
        }

        H5BasePlugManager.getInstance().checkH5plug(mContext, deviceBean, new IH5PlugCallBack() {
            @Override
            public void hasNewH5Plug(final H5DevicePlugBean h5DevicePlugBean) {
                Logc.d(TAG + " hasNewH5Plug", "hasNewH5Plug");
                if (listener != null) {
                    // Instead of a dialog, the caller receives the new plug and a handle; the
                    // download starts only when the caller calls startUpdate.
                    listener.onNewVersion(h5DevicePlugBean, new OnH5UpdateHandle() {
                        @Override
                        public void startUpdate() {
                            H5BasePlugManager.getInstance().downLoadNewH5plug(mContext, h5DevicePlugBean);
                        }
                    });
                }
            }

            @Override
            public void onH5PlugPath(String path) {
                // This overload shows no loader itself; this hides any loader left by the first
                // overload's onStart.
                hideLoadingDialog();
                if (!TextUtils.isEmpty(path)) {
                    H5DevicePageMessBean h5DevicePageMessBean = H5FileUtils.dealH5DevicePageMessBean(path);
                    // The device bean is attached only when parsing produced a result; a null
                    // result is still passed to onSucess.
                    if (h5DevicePageMessBean != null) {
                        h5DevicePageMessBean.setDeviceBean(deviceBean);
                    }
                    if (listener != null) {
                        listener.onSucess(h5DevicePageMessBean);
                    }
                }

                String productName = deviceBean != null ? deviceBean.getProductName() : null;
                Logc.d(TAG + "  onH5PlugPath," + (productName + ":" + path) + "..." + deviceBean);
                // Calls this callback's own onFinish, so listener.onComplete follows every path
                // result, even an empty path that produced no onSucess.
                onFinish();
            }

            @Override
            public void onH5PlugGetFailed(int code, String msg) {
                Logc.e(TAG + " onH5PlugGetFailed", code + msg);
                if (listener != null) {
                    listener.onFailed(code, msg);
                }
                // Likewise onComplete follows each failure, after onFailed.
                onFinish();
            }

            @Override
            public void onStart() {
                String productName = deviceBean != null ? deviceBean.getProductName() : null;
                Logc.d(TAG + "  onStart:" + productName);
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onProgess(int progress) {
                Logc.d(TAG, deviceBean.getProductName() + ",下载进度：" + progress);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                String productName = deviceBean != null ? deviceBean.getProductName() : null;
                Logc.d(TAG + "  onFinish:" + productName);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

}
