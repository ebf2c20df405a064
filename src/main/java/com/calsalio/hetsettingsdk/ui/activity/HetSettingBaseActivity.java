/*
 * Abstract base for the settings screens. It locks portrait orientation, looks up an optional top
 * bar, and offers title and navigation helpers that do nothing when the layout has no bar. It also
 * holds a reusable confirm dialog, a loading dialog that prefers a globally registered custom
 * loader over a built-in progress dialog, and click timestamps. Subclasses call super.initView
 * first so mContext and the top bar are set before the dialog and title helpers are used.
 */
package com.calsalio.hetsettingsdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

/**
 * description:设置模块通用的基类
 * <p>
 *
 * 1.封装了通用的控件,包括showDialog,progressDialog
 * 2.设置Home标题栏参数
 * 3.封装控件
 */

public abstract class HetSettingBaseActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> implements View.OnClickListener {

    /**
     * Set in initView. showDialog and showLoadingDialog build dialogs from it, so they need
     * initView to have run.
     */
    public Context mContext;
    /**
     * Handle returned by the custom loader, passed back to it by hideLoadingDialog.
     */
    private   BaseDialog mCustomDialog;
    /**
     * Created lazily by showDialog and set to null after a successful dismissDialog.
     */
    public CommonDialog mCommonDialog;
    private CommonProgressDialog mCommonProgressDialog;
    public CommonProgressDialog mLoading;
    private CommonTopBar commonTitle;
    /**
     * Each click's time is compared with mLastClickTime in onClick using a 1000 ms window.
     */
    private long mCurrentClickTime;//当前一次点击的时间
    private long mLastClickTime = 0;//前一次点击的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate sets up the screen.
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        mContext = this;

        // May be null when a layout has no top bar; every title helper checks for that.
        commonTitle = (CommonTopBar) findViewById(R.id.common_top_bar);
        // the feedback layouts hide it for the app's own twins, which have their own title
        if (commonTitle != null) commonTitle.setVisibility(View.VISIBLE);
        ScreenUtils.initStatusBarColorTransparent(this);
    }


    /**
     * 设置导航模式
     */
    protected void setUpNavigateMode() {
        if (commonTitle != null)
            commonTitle.setUpNavigateMode();
    }

    /**
     * 设置页面标题栏标题
     *
     * @param text
     */
    protected void setTopTitle(String text) {
        if (commonTitle != null)
            commonTitle.setTitle(text);
    }

    /**
     * 隐藏左侧红点
     */
    protected void setLeftInVisible() {
        if (commonTitle != null)
            commonTitle.setLeftRedDot(false);
    }

    /**
     * 设置右侧按钮‘
     */
    protected void setRightText(String text, View.OnClickListener onClickListener) {
        if (commonTitle != null)
            commonTitle.setUpTextOption(-1, text, onClickListener);
    }

    /**
     * 设置右侧按钮‘
     */
    protected void setRightIcon(int iconRes, View.OnClickListener onClickListener) {
        if (commonTitle != null)
            commonTitle.setUpImgOption(iconRes, onClickListener);
    }

    @Override
    public void onClick(View v) {
        mCurrentClickTime = System.currentTimeMillis();//获取当前发生的时间
        // Example: clicks at 5000 ms and 5600 ms give a gap of 600, under 1000, so the early
        // branch is taken. Both branches store the current time, so the gap is always measured
        // from the previous click.
        if (mCurrentClickTime - mLastClickTime < 1000) {
            mLastClickTime = mCurrentClickTime;
            return;
        }
        mLastClickTime = mCurrentClickTime;
    }


    /**
     * 新建对话框
     */
    public void showDialog(String title, String hintStr, String confirmStr, BaseAbstractDialog.CommonDialogCallBack commonDialogCallBack) {
        // The dialog is reused while it exists. Every call resets its type, texts, gravity and
        // callback, so no earlier callback is left on it.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext);
        }
        mCommonDialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        mCommonDialog.setConfirmText(confirmStr);
        mCommonDialog.setTitle(title);
        mCommonDialog.setMessage(hintStr);
        mCommonDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        mCommonDialog.setCommonDialogCallBack(commonDialogCallBack);
        mCommonDialog.show();
    }

    /**
     * 取消dialog显示
     */
    public void dismissDialog() {
        // While the activity is finishing nothing is dismissed and the reference is kept.
        if (mCommonDialog != null && !this.isFinishing()) {
            mCommonDialog.dismiss();
            mCommonDialog = null;
        }
    }

    /**
     * 创建loading
     * @param message
     */
    public void showLoadingDialog(String message){
        // A loader registered globally with CommonCusLoadingManager takes precedence. mContext is
        // cast to Activity for it, which holds because initView sets it to this activity.
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading((Activity) mContext, message);
        } else {
            if (mCommonProgressDialog == null) {
                mCommonProgressDialog = new CommonProgressDialog(mContext);
            }
            // The built-in progress dialog is created once and reused for later messages.
            mCommonProgressDialog.show(message);
        }
    }

    public void toActivity(Class<?> activity){
        Intent intent = new Intent(this,activity);
        // setFlags replaces any flags. CLEAR_TOP closes the activities above an existing instance
        // of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void timeOutFinish(){
        CommonToast.showShortToast(this, getString(R.string.common_setting_request_timeout));
        // Shows the timeout toast, then closes the screen.
        HetSettingBaseActivity.this.finish();
    }

    public void hideLoadingDialog() {
        // Chooses the same branch as showLoadingDialog, so the dialog is hidden through the
        // mechanism that showed it if the registration has not changed.
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            if (mCommonProgressDialog != null && !this.isFinishing()) {
                mCommonProgressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the built-in progress dialog is dismissed before destruction; the custom loader's
        // dialog is not touched here.
        if (mCommonProgressDialog != null)
            mCommonProgressDialog.dismiss();
        super.onDestroy();
    }
}
