/*
 * Base for the version screens. onCreate sets a no-title portrait window, inflates getLayoutId(),
 * registers with ActivityManager, creates mRxManage, binds ButterKnife and sets mContext before
 * calling initView, so subclasses can use those fields there. It also offers one reusable
 * title-and-message dialog and a loading dialog. The loading dialog uses a custom loader
 * registered with CommonCusLoadingManager when there is one, and a built-in progress dialog
 * otherwise. onDestroy dismisses the progress dialog, then clears mRxManage and unbinds
 * ButterKnife.
 */
package com.calsalio.version.lib.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import butterknife.ButterKnife;

import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public abstract class HetVersionBaseActivity extends HetBaseActivity {

    public RxManage mRxManage;
    public Context mContext;
    /**
     * Handle returned by the custom loader's showLoading and handed back to hideLoading; it stays
     * null when no custom loader is registered.
     */
    private BaseDialog mCustomDialog;
    private CommonProgressDialog mCommonProgressDialog;
    private CommonDialog mCommonDialog;

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayoutId());
        ActivityManager.getInstance().addActivity(this);
        mRxManage = new RxManage();
        ButterKnife.bind(this);
        mContext = this;
        initView();
    }

    /**
     * 关闭当前Activity
     */
    protected void closeActivity() {
        ActivityManager.getInstance().finishActivity(this);
    }




    /**
     * The single CommonDialog is created lazily and then reused; each call resets its type,
     * confirm text, title, message and callback before showing it.
     */
    public void showDialog(String title, final String message, final String confirmText, final BaseAbstractDialog.CommonDialogCallBack callBack) {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext);
        }
        mCommonDialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        mCommonDialog.setConfirmText(confirmText);
        mCommonDialog.setTitle(title);
        mCommonDialog.setMessage(message);
        mCommonDialog.setCommonDialogCallBack(callBack);
        mCommonDialog.show();
    }

    public void dismissDialog() {
        if (null != mCommonDialog && !isFinishing()) {
            mCommonDialog.dismiss();
            // Nulling the field after dismissing it makes the next showDialog build a fresh
            // dialog.
            mCommonDialog = null;
        }
    }

    public void showLoadingDialog(String msg) {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            // The branch is chosen on every call by whether a custom loader is registered; the
            // result is cast to BaseDialog and kept for hideLoading.
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading((Activity) mContext, msg);
        } else {
            if (mCommonProgressDialog == null) {
                mCommonProgressDialog = new CommonProgressDialog(mContext);
            }
            mCommonProgressDialog.show(msg);
        }
    }

    public void hideLoadingDialog() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            // The dismiss is skipped while the activity is finishing; onDestroy dismisses the
            // progress dialog unconditionally.
            if (null != mCommonProgressDialog && !isFinishing()) {
                mCommonProgressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mCommonProgressDialog != null)
            mCommonProgressDialog.dismiss();
        super.onDestroy();
        // Listeners that subclasses registered with mRxManage.on, such as the download listener in
        // HetVersionUpdateActivity, are handed to RxManage.clear here.
        mRxManage.clear();
        ButterKnife.unbind(this);
    }


}
